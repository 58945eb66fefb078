/*
 * Turns one coastal town into a single BlockPlan: rock strata, a walled base with towers, terraced
 * streets, a harbour, a plaza, farms, an east quarter and scattered trees. plan() builds that plan
 * once per ShellsTown under a lock on a WeakHashMap. place() then writes one chunk's share of it
 * while holding the plan's own lock, and buildNow() instead rewrites the terrain directly and
 * stamps the whole plan at once. build() runs its sections in a fixed order from one fixed-seed
 * Random, so the layout repeats exactly, but adding or removing a draw in one section shifts
 * everything drawn after it. Later sections read back what earlier ones planned (has, get, ground)
 * to avoid clobbering it, which is a second reason the order matters.
 */
package net.cynelix.worldgen;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.Random;
import java.util.WeakHashMap;
import java.util.function.BiPredicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CandleBlock;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.FarmBlock;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.WallSignBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoorHingeSide;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.cynelix.block.ModBlocks;
import net.cynelix.cannon.CannonBlock;
import net.cynelix.cannon.Cannons;

/**
 * The buildings of Shells Town. Everything is planned once per town into a {@link BlockPlan}
 * (coordinates relative to the town centre, y relative to 71) and placed chunk by chunk.
 */
public final class ShellsTownBuilds {
    /** One plan per town, built on first use and shared by all chunks. */
    private static final Map<ShellsTown, BlockPlan> PLANS = new WeakHashMap<>();
    /**
     * 33 is the base compound's plan height (absolute y 104); the paving, wall footings, tower
     * bases and buildings below all use the literal 33 rather than this constant.
     */
    public static final int B = 33;
    /**
     * Matches the quay height h = -6 written as a literal in harbour() and pier().
     */
    static final int HARBOUR = -6;
    /**
     * Matches the upper plaza terrace height 23 in plaza() and the west watchtower's base passed
     * in build().
     */
    static final int PLAZA = 23;
    /**
     * WX0..WZ1 are the outer wall ring written as literals in walls() (x −144..66, z −134..−14);
     * the compound paving in base() lies one block inside them, so both must be moved together.
     */
    static final int WX0 = -144;
    static final int WX1 = 66;
    static final int WZ0 = -134;
    static final int WZ1 = -14;
    static final int WALL_H = 8;
    /**
     * GATE_X and GATE_HALF match the gate opening in walls(), |x − 40| ≤ 4, whose centre is also
     * the main street's centre in onMainStreet().
     */
    static final int GATE_X = 40;
    static final int GATE_HALF = 4;
    /**
     * HQ_X..HQ_H repeat the fields of the HQ Tower record below; STOREY matches the six-block
     * floor spacing that tower() and stairFlight() use.
     */
    public static final int HQ_X = 0;
    public static final int HQ_Z = -82;
    public static final int HQ_R0 = 28;
    public static final int HQ_R1 = 17;
    public static final int HQ_H = 54;
    public static final int STOREY = 6;
    /**
     * YX0..YZ1 are the execution yard's bounds in executionYard(), and POST_X, POST_Z its central
     * post at (−50, −31).
     */
    static final int YX0 = -62;
    static final int YX1 = -38;
    static final int YZ0 = -42;
    static final int YZ1 = -20;
    public static final int POST_X = -50;
    public static final int POST_Z = -31;
    /**
     * The HELMEPPO_ bounds are the wall ring of the room that hqInside() lays out on the HQ ground
     * floor.
     */
    public static final int HELMEPPO_X0 = -22;
    public static final int HELMEPPO_X1 = -12;
    public static final int HELMEPPO_Z0 = -88;
    public static final int HELMEPPO_Z1 = -76;
    public static final int SWORDS_X = -21;
    public static final int SWORDS_Z = -82;
    /**
     * Equal to the x0 literals in bar() and foodFoo().
     */
    public static final int BAR_X0 = 25;
    public static final int FOODFOO_X0 = 45;
    /**
     * The centre row of the west wall opening in walls() and of the farm road at the end of
     * farms().
     */
    static final int FARM_GATE_Z = -65;
    /**
     * 2π, used for evenly spaced angles around the towers.
     */
    private static final double TAU = 6.283185307179586;
    /**
     * The lot-origin ranges looped over in eastQuarter(); trees() keeps clear of a slightly wider
     * box around them.
     */
    static final int EQ_X0 = 80;
    static final int EQ_X1 = 205;
    static final int EQ_Z0 = -134;
    static final int EQ_Z1 = -30;

    private ShellsTownBuilds() {
    }

    /**
     * Fetches the shared plan, building it first if needed inside plan()'s lock, then writes the
     * part of it that falls in this chunk.
     */
    static boolean place(WorldGenLevel level, ChunkPos chunk, ShellsTown shells) {
        BlockPlan plan = plan(shells);
        // Chunks of one town can be generated on several worker threads at once, so placeChunk is
        // serialised per plan; plans of different towns don't block each other.
        synchronized (plan) {
            return plan.placeChunk(level, chunk);
        }
    }

    /** Stamps the terrain and every structure near the settlement into the loaded world.
     *  The terrain is written directly; the structures come from the same plan as placement,
     *  block-entity data included. Returns the number of terrain blocks changed. */
    public static int buildNow(ServerLevel level, ShellsTown shells) {
        // n counts only blocks whose state actually changed, and is what the method returns;
        // structure blocks are not counted.
        int n = 0;
        // The same square of offsets that trees() draws from (−324..323), so every planned tree
        // stands on rewritten terrain.
        final int r = 324;
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        for (int lx = -r; lx <= r; lx++) {
            for (int lz = -r; lz <= r; lz++) {
                // Columns more than 30 seaward of the coast are left alone; coastDist is negative
                // inland, which the lot and tree checks also rely on.
                double cd = shells.coastDist(lx, lz);
                if (cd > 30) continue;
                int g = shells.groundY(lx, lz);
                int x = shells.cx + lx, z = shells.cz + lz;
                level.getChunk(x >> 4, z >> 4); // make sure the chunk is loaded before writing
                // Inside this box around the base and its towers, the column is cleared 95 blocks
                // above the ground instead of 26, tall enough for the HQ.
                boolean high = lx >= -110 && lx <= 110 && lz >= -150 && lz <= 0;
                // Example: a column outside the box with g = 70 is rewritten from y 40 up to 70 +
                // 26 = 96.
                for (int y = 40; y <= Math.max(g, 63) + (high ? 95 : 26); y++) {
                    m.set(x, y, z);
                    BlockState s;
                    // Layering example, g = 60: sand at 60 and 57..59, stone from 40 to 56, water
                    // at 61..63 and air above; a column with g = 80 gets grass at 80 and dirt at
                    // 77..79 instead.
                    if (y <= g) {
                        s = y == g ? (g <= 63 ? Blocks.SAND.defaultBlockState() : Blocks.GRASS_BLOCK.defaultBlockState())
                                : y >= g - 3 ? (g <= 63 ? Blocks.SAND.defaultBlockState() : Blocks.DIRT.defaultBlockState())
                                : Blocks.STONE.defaultBlockState();
                    } else if (y <= 63) {
                        s = Blocks.WATER.defaultBlockState();
                    } else {
                        s = Blocks.AIR.defaultBlockState();
                    }
                    // Block states are shared instances, so != is a valid change test; flag 2
                    // sends the change to clients without neighbour updates.
                    if (level.getBlockState(m) != s) { level.setBlock(m, s, 2); n++; }
                }
            }
        }
        // The structures come from the cached plan, so they match block for block what chunk
        // generation would place.
        BlockPlan plan = plan(shells);
        // Flag 18 is client update plus UPDATE_KNOWN_SHAPE, which keeps neighbouring fences, walls
        // and stairs from reshaping as each block lands.
        plan.forEach((pos, state) -> level.setBlock(pos, state, 18));
        // Block-entity data goes in after every block is set, because a block entity only exists
        // once its block does.
        plan.applyBlockEntityData(level);
        return n;
    }

    /**
     * WeakHashMap isn't thread-safe, so lookup and build both run under the PLANS lock; a second
     * caller for the same town waits and receives the same plan, and callers for other towns also
     * wait while a build runs.
     */
    static BlockPlan plan(ShellsTown shells) {
        synchronized (PLANS) { return PLANS.computeIfAbsent(shells, ShellsTownBuilds::build); }
    }

    private static BlockPlan build(ShellsTown shells) {
        // Plan origin: the town centre in x and z and absolute y 71, so every y written below is
        // an offset from 71.
        BlockPlan p = new BlockPlan(shells.cx, 71, shells.cz);
        // The ground lambda lives inside the plan, which is a WeakHashMap value; holding the town
        // only weakly keeps the value from pinning its own key, so the entry can still be dropped
        // once the town is gone.
        WeakReference<ShellsTown> town = new WeakReference<>(shells);
        // ground() answers relative to 71; an absolute ground of 104, for instance, reads as 33,
        // the base's paving level.
        p.setGround((dx, dz) -> town.get().groundY(dx, dz) - 71);
        // Fixed seed: every build draws the same sequence, so the town comes out identical in
        // every world and after every restart.
        Random r = new Random(385301L);
        // cliffs runs first and trees() last: trees() skips spots where anything is planned above
        // the ground, so it has to see every building section before it.
        cliffs(p, shells);
        base(p, r);
        town(p, r);
        harbour(p, shells, r);
        plaza(p, r);
        farms(p, r);
        eastQuarter(p, shells, r);
        // The west watchtower at (−30, 2) on the plaza level 23, inside the paved ring plaza()
        // lays around it; the door angle is in radians as atan2(dz, dx) returns them, where π/2
        // points to +z.
        cone(p, new Tower(-30, 2, 10, 6, 26, 23), 0.9424777960769379);
        // The east watchtower at (205, −35) stands on the planned ground there; eastQuarter()
        // skips lots within 18 blocks of this spot.
        cone(p, new Tower(205, -35, 9, 6, 22, p.ground(205, -35)), 2.827433388230814);
        // A single big tree at (0, −178), north of the base.
        bigTree(p, 0, -178, p.ground(0, -178));
        trees(p, shells, r);
        p.connect();
        return p;
    }

    private static void cliffs(BlockPlan p, ShellsTown shells) {
        // Scans offsets ±284; only columns with coastDist ≤ 3 are touched, which includes the
        // whole inland area.
        final int r = 284;
        // Eight bands picked cyclically by height, so one y gives the same stone across
        // neighbouring columns and the layers read as horizontal beds.
        BlockState[] bands = {Blocks.CALCITE.defaultBlockState(),
                Blocks.SMOOTH_SANDSTONE.defaultBlockState(), Blocks.CALCITE.defaultBlockState(),
                Blocks.DIORITE.defaultBlockState(), Blocks.SANDSTONE.defaultBlockState(),
                Blocks.CALCITE.defaultBlockState(), Blocks.POLISHED_DIORITE.defaultBlockState(),
                Blocks.ANDESITE.defaultBlockState()};
        for (int lx = -r; lx <= r; lx++) {
            for (int lz = -r; lz <= r; lz++) {
                if (shells.coastDist(lx, lz) > 3) continue;
                int g = shells.groundY(lx, lz);
                double cd = shells.coastDist(lx, lz);
                // coastal strata: bedding planes ~2.3 blocks thick, rippled by noise
                if (cd < 0 && cd > -6 && g > 67) {
                    // Example: g = 80 with noise 0 gives 80 / 2.3 ≈ 34.78, floor 34, 34 mod 8 = 2,
                    // calcite; the noise term, scaled by 1.5, tilts and ripples the beds across x
                    // and z.
                    double band = g / 2.3 + 1.5 * ShellsTown.noise(lx / 13.0, lz / 13.0, 7);
                    // floorMod keeps the index in 0..7 even when the band value is negative.
                    p.set(lx, g - 71, lz, bands[Math.floorMod((int) Math.floor(band), bands.length)]);
                }
                // where a neighbour is clearly lower, fill the exposed face with the same strata
                int low = Math.min(Math.min(shells.groundY(lx + 1, lz), shells.groundY(lx - 1, lz)),
                        Math.min(shells.groundY(lx, lz + 1), shells.groundY(lx, lz - 1)));
                // A face is filled where some neighbour lies at least 2 lower; more than 10 blocks
                // inland (coastDist < −10) it takes a drop of at least 4, so small inland steps
                // stay natural ground.
                if (low < g - 1 && (low < g - 3 || !(shells.coastDist(lx, lz) < -10))) {
                    // Filling starts no lower than y 40, the floor buildNow() rewrites from, and
                    // stops below g so the surface block keeps its own state.
                    for (int y = Math.max(low + 1, 40); y < g; y++) {
                        double band = y / 2.3 + 1.5 * ShellsTown.noise(lx / 13.0, lz / 13.0, 7);
                        p.set(lx, y - 71, lz, bands[Math.floorMod((int) Math.floor(band), bands.length)]);
                    }
                }
            }
        }
        // the high ground north of the base: a mottled rock crust over the tallest hills
        BlockState[] rock = {Blocks.ANDESITE.defaultBlockState(), Blocks.STONE.defaultBlockState(),
                Blocks.CALCITE.defaultBlockState(), Blocks.TUFF.defaultBlockState(),
                Blocks.DIORITE.defaultBlockState(), Blocks.COBBLESTONE.defaultBlockState()};
        // The crust box lies north of the base (z −235..−125); only columns whose ground is above
        // 118 plus three times the noise get the top three blocks replaced.
        for (int lx = -80; lx <= 80; lx++) {
            for (int lz = -235; lz <= -125; lz++) {
                int g = shells.groundY(lx, lz);
                if (g <= 118.0 + 3.0 * ShellsTown.noise(lx / 6.0, lz / 6.0, 9)) continue;
                for (int y = g - 2; y <= g; y++) {
                    // Index example: lx 1, lz −130, y 120 gives 31 − 2210 + 840 − 130 = −1469,
                    // floorMod 6 = 1, stone; the lx·lz term breaks up the diagonal stripes the
                    // linear part alone would make.
                    p.set(lx, y - 71, lz, rock[Math.floorMod(lx * 31 + lz * 17 + y * 7 + lx * lz, rock.length)]);
                }
            }
        }
    }

    /** The east quarter: rows of lots, each on level land clear of the coast, holding either
     *  a big tree or a house on a grass pad with a path along its front. */
    private static void eastQuarter(BlockPlan p, ShellsTown shells, Random r) {
        // v numbers the houses handed to DawnIslandFeature.house; starting at 300 keeps it apart
        // from the numbers town() hands out from 0.
        int v = 300;
        // Lot rows every 16–18 blocks, lots every 14–17 along a row; a rejected lot stops drawing
        // early, so each accept or reject decision changes what every later lot draws.
        for (int pz = -134; pz <= -30; pz += 16 + r.nextInt(3)) {
            for (int px = 80 + r.nextInt(5); px <= 205; px += 14 + r.nextInt(4)) {
                // Lots are 9–11 wide and 8–10 deep, and each lot's z origin is jittered by −2..+1
                // from the row.
                int w = 9 + r.nextInt(3), d = 8 + r.nextInt(3);
                int x0 = px, z0 = pz + r.nextInt(4) - 2;
                int x1 = x0 + w - 1, z1 = z0 + d - 1;
                // (205, −35) is the east watchtower's centre; its base radius is 9.
                if (Math.hypot(x0 + w / 2.0 - 205, z0 + d / 2.0 + 35) < 18) continue; // clear of the east tower
                // every corner must be well inland, and the lot roughly level
                boolean land = true;
                int lo = Integer.MAX_VALUE, hi = Integer.MIN_VALUE;
                // The four corners include a one-block margin and the path row at z1 + 3, the same
                // rectangle the pad below covers.
                for (int[] c : new int[][]{{x0 - 1, z0 - 1}, {x1 + 1, z0 - 1},
                        {x0 - 1, z1 + 3}, {x1 + 1, z1 + 3}}) {
                    // A corner with coastDist above −6 is less than 6 blocks inland and rejects
                    // the lot.
                    if (shells.coastDist(c[0], c[1]) > -6) land = false;
                    int g = p.ground(c[0], c[1]);
                    lo = Math.min(lo, g);
                    hi = Math.max(hi, g);
                }
                // More than 4 blocks of height difference between corners rejects the lot, since
                // the pad is laid flat at the centre's height.
                if (!land || hi - lo > 4) continue;

                // Pad height: the planned ground at the lot's centre, relative to 71.
                int g = p.ground(x0 + w / 2, z0 + d / 2);
                // One accepted lot in five gets a big tree instead of a house.
                if (r.nextInt(5) == 0) {
                    bigTree(p, x0 + w / 2, z0 + d / 2, g);
                    continue;
                }
                // Pad: a dirt footing, grass with a dirt-path strip along z1 + 3, and eight blocks
                // cleared above so terrain can't show through the house.
                for (int x = x0 - 1; x <= x1 + 1; x++) {
                    for (int z = z0 - 1; z <= z1 + 3; z++) {
                        p.footing(x, g, z, Blocks.DIRT.defaultBlockState());
                        p.set(x, g, z, z == z1 + 3 ? Blocks.DIRT_PATH : Blocks.GRASS_BLOCK);
                        p.air(x, g + 1, z, x, g + 8, z);
                    }
                }
                // Code between turn and straighten writes small y values measured from the level
                // given here, as the garden lot in town() shows by writing grass at y 0, so the
                // house stands on the pad at g.
                p.turn(0, 0, Rotation.NONE, g);
                // The door side is south, and the front row passed is z1 + 3 where the path runs;
                // the two random booleans and the style from TOWN vary the house.
                DawnIslandFeature.house(p, x0, z0, w, d, Direction.SOUTH, r.nextInt(3) != 0,
                        v++, r, z1 + 3, r.nextBoolean(), TOWN[r.nextInt(TOWN.length)]);
                // One house in four gets a three-block awning in front of its front wall at z1.
                if (r.nextInt(4) == 0) awning(p, x0 + 1, x0 + 3, z1, 3, r.nextBoolean());
                p.straighten();
            }
        }
    }

    /** Scatters trees over the island, away from the coast and every built-up area. */
    private static void trees(BlockPlan p, ShellsTown shells, Random r) {
        int placed = 0;
        // At most 14000 position draws and 520 trees; when many draws are rejected the loop ends
        // on tries, so fewer trees may stand.
        for (int tries = 0; tries < 14000 && placed < 520; tries++) {
            // Offsets −324..323 on both axes, the square buildNow() rewrites.
            int lx = r.nextInt(648) - 324, lz = r.nextInt(648) - 324;
            // Trees need to be at least 5 blocks inland.
            if (shells.coastDist(lx, lz) > -5) continue;
            // the terraced town
            if (lx >= -16 && lx <= 216 && lz >= -12 && lz <= 168) continue;
            // From x −106 eastwards, the band from four blocks north of row 7's front edge to z
            // 168 is kept clear.
            if (lx >= -106 && lz >= ShellsTown.south(7, lx) - 4 && lz <= 168) continue;
            // the harbour
            if (lz > 164 && lx >= 24 && lx <= 211) continue;
            // the marine base
            if (lx >= -150 && lx <= 72 && lz >= -140 && lz <= -8) continue;
            // the plaza
            if (lx >= -75 && lx <= -7 && lz >= -7 && lz <= 43) continue;
            // the farm grounds
            if (ShellsTown.groundAt(lx, lz) >= 0) continue;
            // the east quarter
            if (lx >= 76 && lx <= 211 && lz >= -138 && lz <= -24) continue;
            // Slope test: the ground 3 blocks east and 3 blocks south must each be within 2 of g.
            int g = p.ground(lx, lz);
            if (Math.abs(p.ground(lx + 3, lz) - g) > 2 || Math.abs(p.ground(lx, lz + 3) - g) > 2) continue;
            // Anything already planned at g + 1 or g + 3, such as an earlier tree's trunk or
            // canopy, rejects the spot.
            if (p.has(lx, g + 1, lz) || p.has(lx, g + 3, lz)) continue;
            // Three in five become big trees, the rest small trees 5–8 high.
            if (r.nextInt(5) < 3) {
                bigTree(p, lx, lz, g);
            } else {
                DawnIslandFeature.tree(p, lx, lz, 5 + r.nextInt(4));
            }
            // Only successful placements count towards the 520.
            placed++;
        }
    }

    /** A 2×2 dark-oak trunk with four short branches and a wide, flattened canopy. */
    private static void bigTree(BlockPlan p, int x, int z, int g) {
        // Trunk height; the canopy is centred at g + h.
        int h = 9;
        for (int dx = 0; dx <= 1; dx++) {
            for (int dz = 0; dz <= 1; dz++) {
                p.footing(x + dx, g, z + dz, Blocks.DIRT.defaultBlockState());
                p.fill(x + dx, g + 1, z + dz, x + dx, g + h, z + dz, Blocks.DARK_OAK_LOG);
            }
        }
        BlockState leaves = Blocks.DARK_OAK_LEAVES.defaultBlockState()
                .setValue(LeavesBlock.PERSISTENT, true);
        BlockState light = Blocks.OAK_LEAVES.defaultBlockState()
                .setValue(LeavesBlock.PERSISTENT, true);
        // Branch directions: east, west, south, north.
        for (int[] b : new int[][]{{1, 0}, {-1, 0}, {0, 1}, {0, -1}}) {
            for (int i = 1; i <= 3; i++) {
                // The trunk covers offsets 0 and 1, so a branch starts at offset 2 on the positive
                // side and −1 on the negative side; i / 2 puts its logs at g + 7, g + 8, g + 8 for
                // i = 1, 2, 3, with the log axis along the branch.
                p.set(x + b[0] * (i + (b[0] > 0 ? 1 : 0)), g + h - 2 + i / 2,
                        z + b[1] * (i + (b[1] > 0 ? 1 : 0)),
                        BlockPlan.axis(Blocks.DARK_OAK_LOG,
                                b[0] != 0 ? Direction.Axis.X : Direction.Axis.Z));
            }
        }
        // Canopy ellipsoid centred between the trunk columns at (0.5, 0.3), squared distance ≤ 52:
        // about 7.2 blocks out horizontally, while the ×4 weight on the vertical term limits it to
        // about 3.6 up or down.
        for (int dy = -3; dy <= 3; dy++) {
            for (int dx = -7; dx <= 8; dx++) {
                for (int dz = -7; dz <= 8; dz++) {
                    double d = Math.pow(dx - 0.5, 2) + Math.pow(dz - 0.5, 2) + Math.pow(dy - 0.3, 2) * 4.0;
                    // Cells already planned are skipped, so the trunk and branches stay wood
                    // inside the leaves.
                    if (d > 52 || p.has(x + dx, g + h + dy, z + dz)) continue;
                    // About one cell in four, by a fixed pattern, is lighter oak leaves; both
                    // kinds are persistent, so they never decay even where no log is near.
                    p.set(x + dx, g + h + dy, z + dz,
                            Math.floorMod(dx * 5 + dz * 3 + dy, 4) == 0 ? light : leaves);
                }
            }
        }
    }

    /** The town's house styles. */
    private static final DawnIslandFeature.Style[] TOWN = {
            style(Blocks.CALCITE, Blocks.STRIPPED_BIRCH_LOG, Blocks.STONE_BRICKS,
                    Blocks.MANGROVE_STAIRS, Blocks.MANGROVE_SLAB, Blocks.BIRCH_STAIRS,
                    Blocks.SPRUCE_DOOR, Blocks.RED_BED),
            style(Blocks.SMOOTH_SANDSTONE, Blocks.STRIPPED_BIRCH_LOG, Blocks.SMOOTH_STONE,
                    Blocks.PRISMARINE_STAIRS, Blocks.PRISMARINE_SLAB, Blocks.BIRCH_STAIRS,
                    Blocks.OAK_DOOR, Blocks.CYAN_BED),
            style(Blocks.WHITE_TERRACOTTA, Blocks.STRIPPED_OAK_LOG, Blocks.STONE_BRICKS,
                    Blocks.ACACIA_STAIRS, Blocks.ACACIA_SLAB, Blocks.OAK_STAIRS,
                    Blocks.OAK_DOOR, Blocks.ORANGE_BED),
            style(Blocks.CALCITE, Blocks.STRIPPED_BIRCH_LOG, Blocks.ANDESITE,
                    Blocks.WARPED_STAIRS, Blocks.WARPED_SLAB, Blocks.BIRCH_STAIRS,
                    Blocks.SPRUCE_DOOR, Blocks.GREEN_BED),
            style(Blocks.WHITE_CONCRETE, Blocks.STRIPPED_OAK_LOG, Blocks.STONE_BRICKS,
                    Blocks.BRICK_STAIRS, Blocks.BRICK_SLAB, Blocks.OAK_STAIRS,
                    Blocks.DARK_OAK_DOOR, Blocks.BROWN_BED),
            style(Blocks.SMOOTH_QUARTZ, Blocks.STRIPPED_BIRCH_LOG, Blocks.SMOOTH_STONE,
                    Blocks.CHERRY_STAIRS, Blocks.CHERRY_SLAB, Blocks.BIRCH_STAIRS,
                    Blocks.CHERRY_DOOR, Blocks.PINK_BED),
            style(Blocks.SMOOTH_SANDSTONE, Blocks.STRIPPED_OAK_LOG, Blocks.STONE_BRICKS,
                    Blocks.MANGROVE_STAIRS, Blocks.MANGROVE_SLAB, Blocks.OAK_STAIRS,
                    Blocks.OAK_DOOR, Blocks.RED_BED),
            style(Blocks.CALCITE, Blocks.STRIPPED_BIRCH_LOG, Blocks.ANDESITE,
                    Blocks.PURPUR_STAIRS, Blocks.PURPUR_SLAB, Blocks.BIRCH_STAIRS,
                    Blocks.BIRCH_DOOR, Blocks.PURPLE_BED),
            style(Blocks.WHITE_TERRACOTTA, Blocks.STRIPPED_BIRCH_LOG, Blocks.STONE_BRICKS,
                    Blocks.BAMBOO_MOSAIC_STAIRS, Blocks.BAMBOO_MOSAIC_SLAB, Blocks.BIRCH_STAIRS,
                    Blocks.SPRUCE_DOOR, Blocks.YELLOW_BED),
            style(Blocks.WHITE_CONCRETE, Blocks.STRIPPED_OAK_LOG, Blocks.SMOOTH_STONE,
                    Blocks.WAXED_OXIDIZED_CUT_COPPER_STAIRS, Blocks.WAXED_OXIDIZED_CUT_COPPER_SLAB,
                    Blocks.OAK_STAIRS, Blocks.OAK_DOOR, Blocks.LIGHT_BLUE_BED),
            style(Blocks.SMOOTH_QUARTZ, Blocks.STRIPPED_OAK_LOG, Blocks.STONE_BRICKS,
                    Blocks.GRANITE_STAIRS, Blocks.GRANITE_SLAB, Blocks.OAK_STAIRS,
                    Blocks.OAK_DOOR, Blocks.ORANGE_BED),
            style(Blocks.CALCITE, Blocks.STRIPPED_BIRCH_LOG, Blocks.STONE_BRICKS,
                    Blocks.ACACIA_STAIRS, Blocks.ACACIA_SLAB, Blocks.BIRCH_STAIRS,
                    Blocks.ACACIA_DOOR, Blocks.ORANGE_BED)
    };
    /**
     * The west watchtower's centre and base radius, as passed to cone() in build() and used as the
     * plaza ring's centre.
     */
    static final int FT_X = -30;
    static final int FT_Z = 2;
    static final int FT_R = 10;

    /**
     * The argument order follows the Style record's components: plaster, frame, base, roofStairs,
     * roofSlab, trim, door, bed.
     */
    private static DawnIslandFeature.Style style(Block plaster, Block frame, Block base,
                                                 Block roofStairs, Block roofSlab, Block trim,
                                                 Block door, Block bed) {
        return new DawnIslandFeature.Style(plaster, frame, base, roofStairs, roofSlab, trim, door, bed);
    }

    /** A terrace row's street level: three blocks per row, rising inland. */
    private static int rowDy(int k) {
        // Row 0 sits at 0 and row 10 at 30, three below the base compound at 33; the top wall's
        // stairs bridge that gap.
        return k * 3;
    }

    /** The north–south main street towards the base gate. */
    private static boolean onMainStreet(int x) {
        // x 37..43, the same seven columns as the base's entrance avenue.
        return Math.abs(x - 40) <= 3;
    }

    /** Whether the ground at (x, z) reaches the row's street level. */
    private static boolean onLand(BlockPlan p, int x, int z, int dy) {
        // The ground may lie at most one block below the street; deeper columns would leave paving
        // hanging, so callers skip them.
        return p.ground(x, z) >= dy - 1;
    }

    /** The cross streets between lots. */
    static final int[] ALLEYS = ShellsTown.ALLEY_X;

    /**
     * Each alley is three columns wide, ±1 around its ALLEY_X value; town() indexes ALLEYS[0..2],
     * so ALLEY_X needs at least three entries.
     */
    private static boolean inAlley(int x) {
        for (int a : ALLEYS) if (Math.abs(x - a) <= 1) return true;
        return false;
    }

    /** The x-span of the harbour quay. */
    private static boolean overHarbour(int x) {
        // Same span as the harbour quay (30..205); row 0 only gets stairs where there is quay
        // below to land on.
        return x >= 30 && x <= 205;
    }

    /** The terraced town: eleven rows stepping up from the harbour, each with a paved street,
     *  retaining walls and stairs down to the row below, and houses or gardens on its lots. */
    private static void town(BlockPlan p, Random r) {
        // x1 = 210 is the east end of every row; each row's west end comes from ShellsTown.townX0.
        int x1 = 210, main = 40;
        // v numbers houses across all rows and also feeds the style choice.
        int v = 0;
        for (int k = 0; k < 11; k++) {
            // Row k runs from south(k + 1, x) + 1 to south(k, x), so higher rows lie further
            // towards −z.
            int dy = rowDy(k), x0 = ShellsTown.townX0(k);
            // pave the street strip, the main street and the alleys
            for (int x = x0; x <= x1; x++) {
                int south = ShellsTown.south(k, x), north = ShellsTown.south(k + 1, x) + 1;
                for (int z = north; z <= south; z++) {
                    // Only the front four cells (south − 3..south) are paved, except on the main
                    // street and alleys, which are paved through the row's whole depth.
                    if (z < south - 3 && !onMainStreet(x) && !inAlley(x)) continue;
                    if (!onLand(p, x, z, dy)) continue;
                    // Street surface at the row height dy, with four cells cleared above.
                    p.set(x, dy, z, paving(x, z));
                    p.air(x, dy + 1, z, x, dy + 4, z);
                }
            }
            // Where the stairs lead down to: the previous row, or the quay at −6 below row 0.
            int belowDy = k == 0 ? -6 : rowDy(k - 1);
            // the row's front edge: a retaining wall down to the ground below, with stairs
            // on the main street and alleys and a low wall elsewhere
            for (int x = x0 - 1; x <= x1 + 1; x++) {
                int south = ShellsTown.south(k, x);
                // Stairs go down only on the main street and alleys, and for row 0 only where the
                // quay lies below.
                boolean stairs = (onMainStreet(x) || inAlley(x))
                        && (k > 0 || overHarbour(x));
                if (!onLand(p, x, south, dy)) continue;
                // low is the ground just in front of the edge; the edge column is walled from low
                // + 1 up to dy.
                int low = p.ground(x, south + 1);
                for (int y = low + 1; y <= dy; y++) {
                    p.set(x, y, south, retaining(x, y));
                }
                // Within the row's own span the top of the wall is repaved, so the street surface
                // runs right to the edge.
                if (x >= x0 && x <= x1) p.set(x, dy, south, paving(x, south));
                if (stairs) {
                    // Steps for i = 1..dy − belowDy − 1, each one lower and one further south; row
                    // 3 (dy 9) down to row 2 (dy 6) gets steps at y 8 and 7, and row 0 gets five
                    // steps from −1 to −5 down to the quay.
                    for (int i = 1; i < dy - belowDy; i++) {
                        int z = south + i, y = dy - i;
                        p.footing(x, y - 1, z, Blocks.STONE_BRICKS.defaultBlockState());
                        p.set(x, y, z, BlockPlan.stairs(Blocks.STONE_BRICK_STAIRS, Direction.NORTH));
                        p.air(x, y + 1, z, x, y + 4, z);
                    }
                } else if (low < dy) {
                    // Elsewhere a wall block on the edge serves as a railing wherever the ground
                    // in front is lower.
                    p.set(x, dy + 1, south, Blocks.STONE_BRICK_WALL);
                }
            }
            // the row's west and east ends
            for (int z = ShellsTown.south(k + 1, x0) + 1; z <= ShellsTown.south(k, x0); z++) {
                if (!onLand(p, x0, z, dy)) continue;
                // West end: the inner column x0 − 1 is walled against the ground at x0 − 2, per z
                // of the row.
                endWalls(p, x0 - 1, x0 - 2, z, dy);
            }
            for (int z = ShellsTown.south(k + 1, x1) + 1; z <= ShellsTown.south(k, x1); z++) {
                if (!onLand(p, x1, z, dy)) continue;
                endWalls(p, x1 + 1, x1 + 2, z, dy);
            }
            // row 6's back edge west of x = -11 faces rising ground: wall it up to that ground
            if (k == 6) {
                for (int x = x0; x < -11; x++) {
                    int z = ShellsTown.south(k + 1, x);
                    int top = p.ground(x, z);
                    // Fills from just above the street up to one below the higher ground; where
                    // that ground is no higher than dy + 1, a single wall block goes in instead
                    // unless something is already planned there.
                    for (int y = dy + 1; y < top; y++) p.set(x, y, z, retaining(x, y));
                    if (top <= dy + 1 && !p.has(x, dy + 1, z)) p.set(x, dy + 1, z, Blocks.STONE_BRICK_WALL);
                }
            }
            // the stretches between the main street and the alleys that take lots
            int[][] segments = {{x0 + 3, k == 0 ? 23 : main - 6},
                    {k == 0 ? 58 : main + 6, ALLEYS[0] - 3},
                    {ALLEYS[0] + 3, ALLEYS[1] - 3}, {ALLEYS[1] + 3, ALLEYS[2] - 3},
                    {ALLEYS[2] + 3, x1 - 3}};
            // row 0 holds the bar and Food Foo either side of the main street
            if (k == 0) {
                // Row 0's first two segments end at 23 and begin at 58, leaving x 25..35 for the
                // bar and 45..55 for Food Foo, both 11 wide; 166 is passed as their street edge,
                // the row just north of where the quay starts at z 167.
                p.turn(0, 0, Rotation.NONE, dy);
                bar(p, r, 166);
                foodFoo(p, r, 166);
                p.straighten();
            }
            for (int[] seg : segments) {
                // south and hz0 are read at the segment's first x and reused for each lot in it;
                // hz0 leaves a one-block gap behind the row's back edge.
                int x = seg[0], south = ShellsTown.south(k, x);
                int hz0 = ShellsTown.south(k + 1, x) + 2;
                while (x + 8 <= seg[1]) {
                    // One lot in five is wide (13–15), the rest 9–11; a lot is clipped to the
                    // segment's end, and a clipped width below 9 ends the segment.
                    int w = r.nextInt(5) == 0 ? 13 + r.nextInt(3) : 9 + r.nextInt(3);
                    if (x + w - 1 > seg[1]) w = seg[1] - x + 1;
                    if (w < 9) break;
                    // All four corners, from hz0 back to the paved strip, must reach street level.
                    if (onLand(p, x, hz0, dy) && onLand(p, x + w - 1, hz0, dy)
                            && onLand(p, x, south - 3, dy) && onLand(p, x + w - 1, south - 3, dy)) {
                        p.turn(0, 0, Rotation.NONE, dy);
                        // One lot in four becomes a garden: grass at street level y 0, a flower
                        // bed near the front and a small tree behind it.
                        if (r.nextInt(4) == 0) {
                            // a garden lot
                            for (int gx = x; gx < x + w; gx++) for (int gz = hz0; gz <= south - 4; gz++) {
                                p.set(gx, 0, gz, Blocks.GRASS_BLOCK);
                            }
                            DawnIslandFeature.flowerBed(p, x + 1, south - 6, r);
                            DawnIslandFeature.tree(p, x + w / 2, hz0 + 4, 5 + r.nextInt(2));
                        } else {
                            // a house facing the street, set back 0-2 blocks, grass behind it
                            DawnIslandFeature.Style st = TOWN[(v * 5 + k * 3 + r.nextInt(TOWN.length)) % TOWN.length];
                            // room is the depth from hz0 to south − 4, the cell before the paving;
                            // with hz0 150 and south 166 room is 13, and d = 9 gives back
                            // 152..154, so the house's front row is 160..162 and never passes
                            // south − 4.
                            int room = south - 4 - hz0 + 1;
                            int d = Math.min(8 + r.nextInt(3), room);
                            // max(1, …) keeps nextInt's bound positive; when the house fills the
                            // whole room, the bound is 1 and the setback 0.
                            int back = south - 4 - d + 1 - r.nextInt(Math.max(1, Math.min(3, room - d + 1)));
                            // Grass fills the strip behind the house, from hz0 up to its back
                            // wall.
                            for (int gx = x; gx < x + w; gx++) for (int gz = hz0; gz < back; gz++) {
                                p.set(gx, 0, gz, Blocks.GRASS_BLOCK);
                            }
                            // The front row passed is south − 3, the first paved cell.
                            DawnIslandFeature.house(p, x, back, w, d, Direction.SOUTH, r.nextInt(3) != 0,
                                    v, r, south - 3, r.nextBoolean(), st);
                            if (r.nextInt(4) == 0) {
                                awning(p, x + 1, x + 3, back + d - 1, 3, r.nextBoolean());
                            }
                            // v advances only for houses, so gardens don't use up house numbers.
                            v++;
                        }
                        p.straighten();
                        // Lots are spaced 1–2 blocks apart; a rejected lot moves on by its width
                        // plus one without a further draw.
                        x += w + 1 + r.nextInt(2);
                    } else {
                        x += w + 1;
                    }
                }
            }
            // street lamps along the row's front, clear of the main street and alleys
            for (int x = x0 + 8; x <= x1 - 8; x += 14) {
                if (onMainStreet(x) || inAlley(x) || inAlley(x + 1) || inAlley(x - 1)) continue;
                if (!onLand(p, x, ShellsTown.south(k, x) - 1, dy)) continue;
                DawnIslandFeature.lamp(p, x, ShellsTown.south(k, x) - 1, Direction.NORTH);
            }
            // a lamp either side of the main street
            DawnIslandFeature.lamp(p, main - 4, ShellsTown.south(k, main - 4) - 4, Direction.EAST);
            DawnIslandFeature.lamp(p, main + 4, ShellsTown.south(k, main + 4) - 4, Direction.WEST);
        }
        // From here x0 is the western limit for the whole-town passes below.
        int x0 = -10;
        // retaining walls wherever street and non-street columns meet at a drop of 2 or more
        {
            for (int x = x0 - 1; x <= x1; x++) {
                // Only boundaries between a street column and a non-street column, as
                // ShellsTown.isStreet reports them, get walls.
                if (ShellsTown.isStreet(x) == ShellsTown.isStreet(x + 1)) continue;
                for (int z = -10; z <= 166; z++) {
                    int a = p.ground(x, z), b = p.ground(x + 1, z);
                    if (Math.abs(a - b) < 2) continue;
                    // The wall goes into the higher column, from low + 1 to top − 1; grounds 12
                    // and 8, say, give a wall at y 9..11 on the side at 12.
                    int hx = a > b ? x : x + 1, top = Math.max(a, b), low = Math.min(a, b);
                    for (int y = low + 1; y < top; y++) p.set(hx, y, z, retaining(hx, y));
                }
            }
        }
        // the wall between the top row and the base terrace, with stairs on the main street
        {
            // Row 10 sits at 30 and the base at 33; along z −10 a wall fills 31..33 between them.
            int topDy = rowDy(10), fz = -10;
            for (int x = x0 - 1; x <= x1 + 1; x++) {
                for (int y = topDy + 1; y <= 33; y++) p.set(x, y, fz, retaining(x, y));
                if (!onMainStreet(x)) {
                    // Away from the main street a wall block at 34 forms a railing along the
                    // base's edge.
                    p.set(x, 34, fz, Blocks.STONE_BRICK_WALL);
                } else {
                    // On the main street two steps, at y 32 (z −9) and y 31 (z −8), lead down from
                    // 33 to row 10.
                    for (int i = 1; i < 33 - topDy; i++) {
                        int z = fz + i, y = 33 - i;
                        p.footing(x, y - 1, z, Blocks.STONE_BRICKS.defaultBlockState());
                        p.set(x, y, z, BlockPlan.stairs(Blocks.STONE_BRICK_STAIRS, Direction.NORTH));
                        p.air(x, y + 1, z, x, y + 4, z);
                    }
                }
            }
        }
    }

    /** Walls the end of a terrace: down to lower ground outside (capped by a wall block on
     *  drops of 2 or more), or up to higher ground outside. */
    private static void endWalls(BlockPlan p, int xi, int xo, int z, int dy) {
        // xi is the terrace's own edge column, xo the column just outside; out is the ground
        // outside.
        int out = p.ground(xo, z);
        if (out < dy) {
            // Outside lower: the edge column is walled from out + 1 to dy; dy 9 and out 5, for
            // instance, give a wall at 6..9 and a cap at 10, since the drop is 4.
            for (int y = out + 1; y <= dy; y++) p.set(xi, y, z, retaining(xi, y));
            if (dy - out >= 2 && !p.has(xi, dy + 1, z)) p.set(xi, dy + 1, z, Blocks.STONE_BRICK_WALL);
        } else if (out > dy) {
            // Outside higher: the outside column is walled from dy + 1 up to its ground, holding
            // it back from the street.
            for (int y = dy + 1; y <= out; y++) p.set(xo, y, z, retaining(xo, y));
        }
    }

    /** A deterministic mix of sand, packed mud, coarse dirt and smooth sandstone. */
    private static BlockState sandy(int x, int z) {
        // + binds tighter than ^, so this is (92821x + 68917z) XOR xz; int overflow only scrambles
        // further, and floorMod yields 0..12 even for negatives. Of the 13 buckets, 6 are sand, 3
        // packed mud, 2 coarse dirt and 2 smooth sandstone; (1, 0) gives 92821 mod 13 = 1, sand.
        int h = Math.floorMod(x * 92821 + z * 68917 ^ x * z, 13);
        if (h < 6) return Blocks.SAND.defaultBlockState();
        if (h < 9) return Blocks.PACKED_MUD.defaultBlockState();
        if (h < 11) return Blocks.COARSE_DIRT.defaultBlockState();
        return Blocks.SMOOTH_SANDSTONE.defaultBlockState();
    }

    private static BlockState paving(int x, int z) {
        // Same hashing with 17 buckets: 6 andesite, 4 polished andesite, 3 stone, 2 cobblestone, 2
        // tuff; it depends only on x and z, so a column gets the same paving whichever section
        // lays it.
        int h = Math.floorMod(x * 734287 + z * 912367 ^ x * z, 17);
        if (h < 6) return Blocks.ANDESITE.defaultBlockState();
        if (h < 10) return Blocks.POLISHED_ANDESITE.defaultBlockState();
        if (h < 13) return Blocks.STONE.defaultBlockState();
        if (h < 15) return Blocks.COBBLESTONE.defaultBlockState();
        return Blocks.TUFF.defaultBlockState();
    }

    private static BlockState retaining(int x, int y) {
        // Depends on x and y only, so a wall running along z repeats one pattern; 8 of 11 values
        // stay plain stone bricks. x 1, y 1 gives 31 + 17 + 1 = 49, mod 11 = 5, stone bricks.
        int h = Math.floorMod(x * 31 + y * 17 + x * y, 11);
        if (h == 0) return Blocks.MOSSY_STONE_BRICKS.defaultBlockState();
        if (h == 1) return Blocks.CRACKED_STONE_BRICKS.defaultBlockState();
        if (h == 2) return Blocks.MOSSY_COBBLESTONE.defaultBlockState();
        return Blocks.STONE_BRICKS.defaultBlockState();
    }

    /** A waxed wall sign with up to four lines on the front and a blank back. */
    private static void sign(BlockPlan p, int x, int y, int z, Direction facing, Block wallSign, String... lines) {
        CompoundTag tag = new CompoundTag();
        // Block-entity NBT in the front_text/back_text layout, four text components per side.
        tag.putString("id", "minecraft:sign");
        CompoundTag front = new CompoundTag();
        ListTag messages = new ListTag();
        for (int i = 0; i < 4; i++) {
            // Missing lines are padded with empty strings; lines past the fourth are ignored.
            String text = i < lines.length ? lines[i] : "";
            // Quoting each line makes it a JSON string text component.
            messages.add(StringTag.valueOf("\"" + text + "\""));
        }
        front.put("messages", messages);
        front.putString("color", "black");
        front.putBoolean("has_glowing_text", false);
        tag.put("front_text", front);
        // The back copies the front's colour and glow settings, then gets four blank lines of its
        // own.
        CompoundTag back = front.copy();
        ListTag empty = new ListTag();
        for (int i = 0; i < 4; i++) empty.add(StringTag.valueOf("\"\""));
        back.put("messages", empty);
        tag.put("back_text", back);
        // Waxed signs can't be edited by players.
        tag.putBoolean("is_waxed", true);
        // The NBT travels with the block in the plan; buildNow() writes it through
        // applyBlockEntityData after all blocks are set.
        p.set(x, y, z, wallSign.defaultBlockState().setValue(WallSignBlock.FACING, facing), tag);
    }

    /** Ririka's Bar: a counter with stools in front and bottles and barrels behind. */
    private static void bar(BlockPlan p, Random r, int south) {
        // With south 166, z0 is 152; the sign at z0 + 10 = 162 hangs outside the front and faces
        // south.
        final int x0 = 25, z0 = south - 14;
        // TOWN[4] is picked by index, so reordering TOWN changes this house's look.
        DawnIslandFeature.house(p, x0, z0, 11, 10, Direction.SOUTH, true, 3, r, south - 3, true, TOWN[4]);
        sign(p, x0 + 3, 3, z0 + 10, Direction.SOUTH, Blocks.DARK_OAK_WALL_SIGN, "", "Ririka's", "Bar", "");
        // The counter runs over x 27..32 on row z0 + 3, a plank base with a bottom slab on top;
        // stools stand two rows in front on even x (28, 30, 32), and bottles stand on barrels
        // along row z0 + 1.
        for (int x = x0 + 2; x <= x0 + 7; x++) {
            p.set(x, 1, z0 + 3, Blocks.SPRUCE_PLANKS);
            p.set(x, 2, z0 + 3, Blocks.SPRUCE_SLAB.defaultBlockState().setValue(SlabBlock.TYPE, SlabType.BOTTOM));
            if (x % 2 == 0) p.set(x, 1, z0 + 5, ModBlocks.BAR_STOOL.get().defaultBlockState());
            p.set(x, 2, z0 + 1, ModBlocks.LIQUOR_BOTTLES.get().defaultBlockState());
            p.set(x, 1, z0 + 1, Blocks.BARREL);
        }
    }

    /** Food Foo: a small eatery with tables and chairs and an awning. */
    private static void foodFoo(BlockPlan p, Random r, int south) {
        final int x0 = 45, z0 = south - 14;
        // The same 11 × 10 house as the bar, 20 blocks further east, with TOWN[2] picked by index.
        DawnIslandFeature.house(p, x0, z0, 11, 10, Direction.SOUTH, false, 0, r, south - 3, false, TOWN[2]);
        sign(p, x0 + 3, 3, z0 + 10, Direction.SOUTH, Blocks.OAK_WALL_SIGN, "", "Food Foo", "", "");
        // four tables, each with a chair on its east side
        for (int[] t : new int[][]{{x0 + 2, z0 + 3}, {x0 + 6, z0 + 3}, {x0 + 2, z0 + 6}, {x0 + 6, z0 + 6}}) {
            // Each chair sits east of its table and faces west towards it.
            p.set(t[0], 1, t[1], ModBlocks.SPRUCE_TABLE.get().defaultBlockState());
            p.set(t[0] + 1, 1, t[1], BlockPlan.facing(ModBlocks.SPRUCE_CHAIR.get(), Direction.WEST));
        }
        // A red awning over x 52..55 in front of the wall at z0 + 9.
        awning(p, x0 + 7, x0 + 10, z0 + 9, 3, true);
    }

    /** A striped carpet awning on top slabs just in front of a wall, where the space is free. */
    private static void awning(BlockPlan p, int x0, int x1, int z, int y, boolean red) {
        for (int x = x0; x <= x1; x++) {
            // Stripes alternate from x0: coloured, white, coloured, and so on.
            Block colour = (x - x0) % 2 == 0 ? (red ? Blocks.RED_CARPET : Blocks.CYAN_CARPET)
                    : Blocks.WHITE_CARPET;
            // The awning row is z + 1, one in front of the wall at z; cells holding a non-air
            // block are left alone, and a null from get counts as free.
            if (p.get(x, y, z + 1) instanceof BlockState s && !s.isAir()) continue;
            // A top slab at y carries the carpet at y + 1, so the awning is a thin overhang.
            p.set(x, y, z + 1, Blocks.SPRUCE_SLAB.defaultBlockState().setValue(SlabBlock.TYPE, SlabType.TOP));
            p.set(x, y + 1, z + 1, colour);
        }
    }

    /** The harbour quay: paved on stone-brick footings with a sea wall, market stalls, lamps,
     *  benches and three piers. */
    private static void harbour(BlockPlan p, ShellsTown shells, Random r) {
        // Quay level −6, spanning x 30..205 over z 167..187.
        final int h = -6, hx0 = 30, hx1 = 205;
        for (int x = hx0; x <= hx1; x++) {
            for (int z = 167; z <= 187; z++) {
                // Columns whose ground is two or more below the quay count as water and get no
                // paving.
                if (p.ground(x, z) < h - 1) continue;
                // Cells already planned at quay level are kept.
                if (p.has(x, h, z)) continue;
                // edge marks the last land cell before water to the south: smooth stone, with a
                // wall post on every x that is a multiple of 6.
                boolean edge = p.ground(x, z + 1) < h - 1;
                p.footing(x, h, z, Blocks.STONE_BRICKS.defaultBlockState());
                p.set(x, h, z, edge ? Blocks.SMOOTH_STONE.defaultBlockState() : paving(x, z));
                p.air(x, h + 1, z, x, h + 4, z);
                if (edge && Math.floorMod(x, 6) == 0) p.set(x, h + 1, z, Blocks.STONE_BRICK_WALL);
            }
            // the sea wall below the quay's last land column
            int z = 186;
            while (z > 166 && p.ground(x, z) < h - 1) z--;
            // The scan steps back from z 186 to the last land column, stopping at 166 if it finds
            // none; nine stone-brick blocks below the quay (−7..−15) form the sea wall there.
            for (int y = h - 1; y >= h - 9; y--) p.set(x, y, z, Blocks.STONE_BRICKS);
        }
        // The quay's two ends are walled per z in the same way as the terrace ends.
        for (int z = 167; z < 186; z++) {
            endWalls(p, hx0, hx0 - 1, z, h);
            endWalls(p, hx1, hx1 + 1, z, h);
        }
        // stalls in two staggered lines, clear of the main street
        final int z1 = 175, z2 = 182;
        int i = 0;
        // Stalls every 12 blocks from x 40; the one at 40 is dropped for the main street. i counts
        // placed stalls: they alternate between rows 175 and 182, and the first and every third
        // after it are cyan, the rest red.
        for (int x = hx0 + 10; x <= hx1 - 8; x += 12) {
            if (Math.abs(x - 40) < 8) continue;
            stall(p, x, i % 2 == 0 ? z1 : z2, h, i % 3 != 0, r);
            i++;
        }
        // Lamps from x 34 every 12 blocks along row 183.
        for (int x = hx0 + 4; x <= hx1 - 4; x += 12) {
            if (Math.abs(x - 40) < 6) continue;
            DawnIslandFeature.lamp(p, x, 183, Direction.NORTH);
        }
        // Benches at x 33 and 47 face in towards the main street.
        DawnIslandFeature.bench(p, 33, 172, Direction.EAST);
        DawnIslandFeature.bench(p, 47, 172, Direction.WEST);
        // Piers at x 40, 130 and 188, 14, 20 and 34 blocks long.
        pier(p, 40, 14);
        pier(p, 130, 20);
        pier(p, 188, 34);
    }

    /** A 5-wide plank pier out from the shore, on log piles with fence posts along its sides
     *  and lanterns at its end. */
    private static void pier(BlockPlan p, int cx, int length) {
        final int h = -6;
        // Same shoreline search as the sea wall: the last land z at or below 186.
        int shore = 186;
        while (shore > 166 && p.ground(cx, shore) < h - 1) shore--;
        for (int z = shore + 1; z <= shore + length; z++) {
            for (int x = cx - 2; x <= cx + 2; x++) {
                // Deck at −7, one below the quay, with four blocks cleared over it.
                p.set(x, h - 1, z, Blocks.SPRUCE_PLANKS);
                p.air(x, h, z, x, h + 3, z);
                // every fourth block along each side: a pile down to the seabed and a post
                if (x == cx - 2 || x == cx + 2) {
                    // z % 4 == 0 picks absolute multiples of 4, so the pile spacing doesn't depend
                    // on where the shore lies.
                    if (z % 4 == 0) {
                        // Piles run down from −8 until they meet the seabed or have gone 22 deep,
                        // whichever comes first.
                        for (int y = h - 2; y >= h - 24 && p.ground(x, z) < y; y--) {
                            p.set(x, y, z, Blocks.SPRUCE_LOG);
                        }
                        p.set(x, h, z, Blocks.SPRUCE_FENCE);
                    }
                }
            }
        }
        // The far end gets fence posts on both sides with lanterns standing on them.
        p.set(cx - 2, h, shore + length, Blocks.SPRUCE_FENCE);
        p.set(cx + 2, h, shore + length, Blocks.SPRUCE_FENCE);
        p.set(cx - 2, h + 1, shore + length, Blocks.LANTERN);
        p.set(cx + 2, h + 1, shore + length, Blocks.LANTERN);
    }

    /** A market stall: fence posts under a striped wool canopy, goods along one side. */
    private static void stall(BlockPlan p, int cx, int cz, int h, boolean red, Random r) {
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                // Posts only at the four corners (dx ±2, dz ±1), two blocks high; the canopy at h
                // + 3 covers the full 5 × 3.
                if (Math.abs(dx) == 2 && Math.abs(dz) == 1) {
                    p.fill(cx + dx, h + 1, cz + dz, cx + dx, h + 2, cz + dz, Blocks.SPRUCE_FENCE);
                }
                // (dx + 2) % 2 == 0 colours dx −2, 0 and 2, with white between.
                p.set(cx + dx, h + 3, cz + dz,
                        (dx + 2) % 2 == 0 ? red ? Blocks.RED_WOOL : Blocks.CYAN_WOOL : Blocks.WHITE_WOOL);
            }
        }
        // Goods fill the three middle cells of the south row (dz +1), one random block each.
        Block[] goods = {Blocks.BARREL, Blocks.COMPOSTER, Blocks.MELON, Blocks.PUMPKIN, Blocks.HAY_BLOCK};
        for (int dx = -1; dx <= 1; dx++) {
            p.set(cx + dx, h + 1, cz + 1, goods[r.nextInt(goods.length)]);
        }
    }

    /** The market plaza: two paved terraces joined by steps, a ring around the west tower,
     *  market stalls, lamps and a path down to the town. */
    private static void plaza(BlockPlan p, Random r) {
        final int h = 23, low = 21, mid = 22; // upper terrace, lower terrace, last z of the upper one
        // Paved area x −70..−12, z 7..38: z ≤ 22 is the upper terrace at 23, z ≥ 23 the lower one
        // at 21.
        for (int x = -70; x <= -12; x++) {
            for (int z = 7; z <= 38; z++) {
                int y = z > mid ? low : h;
                p.footing(x, y, z, Blocks.STONE_BRICKS.defaultBlockState());
                // Dirt-path lines on every z that is a multiple of 7 and every x that is a
                // multiple of 9; Java's % gives 0 for negative multiples too.
                p.set(x, y, z, z % 7 == 0 || x % 9 == 0 ? Blocks.DIRT_PATH.defaultBlockState() : paving(x, z));
                p.air(x, y + 1, z, x, y + 6, z);
            }
            // the step between the terraces: stairs every 14 blocks, a wall elsewhere
            boolean steps = Math.floorMod(x - -70, 14) < 3;
            // Steps where floorMod(x + 70, 14) < 3, i.e. three-wide flights at x −70..−68,
            // −56..−54, −42..−40 and so on, on the lower terrace's first row z 23; elsewhere that
            // row is walled at 22 and 23.
            p.set(x, h, mid + 1, steps ? BlockPlan.stairs(Blocks.STONE_BRICK_STAIRS, Direction.NORTH)
                    : retaining(x, h));
            if (!steps) p.set(x, low + 1, mid + 1, retaining(x, low + 1));
        }
        for (int z = 7; z <= 38; z++) {
            // End walls compare each terrace's own height with the ground just outside x −70 and
            // −12.
            endWalls(p, -70, -71, z, z > mid ? low : h);
            endWalls(p, -12, -11, z, z > mid ? low : h);
        }
        // the ring around the west tower: paving, then a wall up to higher ground or scattered rubble
        for (int x = -46; x <= -14; x++) {
            for (int z = -14; z <= 18; z++) {
                // Distance from the west watchtower's centre (−30, 2); its base radius is 10, so
                // the ring begins at its wall.
                double d = Math.hypot(x - -30, z - 2);
                if (d < 10 || d >= 16) continue;
                // d 10..14 is paving (polished andesite within 11); d 14..16 is a retaining wall
                // up to higher ground or, on lower ground, rubble on about one cell in nine.
                if (d < 14) {
                    p.footing(x, h, z, Blocks.STONE_BRICKS.defaultBlockState());
                    p.set(x, h, z, d < 11 ? Blocks.POLISHED_ANDESITE.defaultBlockState() : paving(x, z));
                    p.air(x, h + 1, z, x, h + 6, z);
                } else if (p.ground(x, z) > h) {
                    for (int y = h + 1; y <= p.ground(x, z); y++) {
                        p.set(x, y, z, retaining(x, y));
                    }
                } else if (r.nextInt(9) == 0) {
                    p.set(x, h + 1, z, r.nextBoolean() ? Blocks.ANDESITE : Blocks.COBBLESTONE);
                    if (r.nextBoolean()) p.set(x, h + 2, z, Blocks.ANDESITE_SLAB);
                }
            }
        }
        // market stalls on a grid, clear of the tower ring
        Block[] canopy = {Blocks.BROWN_WOOL, Blocks.ORANGE_TERRACOTTA, Blocks.WHITE_TERRACOTTA,
                Blocks.BROWN_TERRACOTTA, Blocks.LIGHT_GRAY_TERRACOTTA};
        Block[] goods = {Blocks.PUMPKIN, Blocks.MELON, Blocks.HAY_BLOCK, Blocks.BARREL,
                Blocks.COMPOSTER, Blocks.DRIED_KELP_BLOCK, Blocks.BEEHIVE};
        int n = 0;
        // Stall rows at z 9, 15, 27 and 33; z 21 is skipped because a four-deep stall there would
        // straddle the step at z 23.
        for (int z = 9; z + 3 <= 37; z += 6) {
            // a stall must stand on one terrace
            if (z <= mid && z + 3 > mid) continue;
            int y = z > mid ? low : h;
            // Columns x −68, −62, … −20; a stall whose centre is within 16 of the tower is
            // dropped, keeping the ring clear.
            for (int x = -68; x + 3 <= -13; x += 6) {
                if (Math.hypot(x + 1.5 - -30, z + 1.5 - 2) < 16) continue;
                // n cycles the canopy material over placed stalls only.
                Block top = canopy[n++ % canopy.length];
                for (int dx = 0; dx <= 3; dx++) {
                    for (int dz = 0; dz <= 3; dz++) {
                        boolean post = (dx == 0 || dx == 3) && (dz == 0 || dz == 3);
                        if (post) p.fill(x + dx, y + 1, z + dz, x + dx, y + 2, z + dz, Blocks.SPRUCE_FENCE);
                        p.set(x + dx, y + 3, z + dz, top);
                    }
                }
                for (int dx = 1; dx <= 2; dx++) { // counter at the front, goods at the back
                    p.set(x + dx, y + 1, z + 3, Blocks.SPRUCE_SLAB.defaultBlockState()
                            .setValue(SlabBlock.TYPE, SlabType.TOP));
                    p.set(x + dx, y + 1, z, goods[r.nextInt(goods.length)]);
                }
            }
        }
        // Lamps along the plaza's south edge at x −67, −55, −43, −31 and −19.
        for (int x = -67; x <= -15; x += 12) {
            DawnIslandFeature.lamp(p, x, 37, Direction.NORTH);
        }
        // a dirt path from the plaza's south edge down to row 7
        for (int x = -42; x <= -40; x++) for (int z = 39; z <= ShellsTown.south(7, x); z++) {
            // The path follows the ground from z 39 to row 7's front edge, three wide at x
            // −42..−40, and leaves alone any cell with something planned above it.
            int g = p.ground(x, z);
            if (p.has(x, g + 1, z)) continue;
            p.set(x, g, z, Blocks.DIRT_PATH);
        }
    }

    /** An outdoor table for four under a striped wool canopy, with a lit candle. */
    private static void dining(BlockPlan p, int cx, int cz, int h, boolean red) {
        // A 5 × 5 wool canopy at h + 3 on corner posts; floorMod(dx, 2) == 0 colours dx −2, 0 and
        // 2.
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                if (Math.abs(dx) == 2 && Math.abs(dz) == 2) {
                    p.fill(cx + dx, h + 1, cz + dz, cx + dx, h + 2, cz + dz, Blocks.SPRUCE_FENCE);
                }
                p.set(cx + dx, h + 3, cz + dz,
                        Math.floorMod(dx, 2) == 0 ? red ? Blocks.RED_WOOL : Blocks.CYAN_WOOL : Blocks.WHITE_WOOL);
            }
        }
        // The table stands in the centre with a chair on each side facing it and a lit candle on
        // top.
        p.set(cx, h + 1, cz, ModBlocks.SPRUCE_TABLE.get().defaultBlockState());
        p.set(cx - 1, h + 1, cz, BlockPlan.facing(ModBlocks.SPRUCE_CHAIR.get(), Direction.EAST));
        p.set(cx + 1, h + 1, cz, BlockPlan.facing(ModBlocks.SPRUCE_CHAIR.get(), Direction.WEST));
        p.set(cx, h + 1, cz - 1, BlockPlan.facing(ModBlocks.SPRUCE_CHAIR.get(), Direction.SOUTH));
        p.set(cx, h + 1, cz + 1, BlockPlan.facing(ModBlocks.SPRUCE_CHAIR.get(), Direction.NORTH));
        p.set(cx, h + 2, cz, Blocks.CANDLE.defaultBlockState()
                .setValue(CandleBlock.LIT, true));
    }

    /** The farms on {@code ShellsTown.GROUNDS}: a row of cottages along each ground's north
     *  edge, a sandy yard in front of them, then wheat fields with irrigation channels,
     *  rock piles, scarecrows and hay bales; finally a path from the first ground to the
     *  base's west gate. */
    private static void farms(BlockPlan p, Random r) {
        // Wheat at its final age on fully moist farmland.
        BlockState wheat = Blocks.WHEAT.defaultBlockState()
                .setValue(CropBlock.AGE, 7);
        BlockState farmland = Blocks.FARMLAND.defaultBlockState()
                .setValue(FarmBlock.MOISTURE, 7);
        for (int gi = 0; gi < ShellsTown.GROUNDS.length; gi++) {
            // Each ground is {x0, x1, z0, z1, absolute y}; h turns the y into the plan's offset
            // from 71.
            int[] g = ShellsTown.GROUNDS[gi];
            int h = g[4] - 71;
            // The yard starts 14 rows south of the ground's north edge; cottages take rows z0 +
            // 1..z0 + 9 and are given yard − 1 as their front row.
            int yard = g[2] + 14;
            // 9 × 9 cottages every 11–12 blocks while one still fits before x1 − 1.
            for (int x = g[0] + 2; x + 8 <= g[1] - 1; x += 11 + r.nextInt(2)) {
                p.turn(0, 0, Rotation.NONE, h);
                DawnIslandFeature.house(p, x, g[2] + 1, 9, 9, Direction.SOUTH,
                        r.nextBoolean(), r.nextInt(100), r, yard - 1, true,
                        TOWN[r.nextInt(TOWN.length)]);
                p.straighten();
            }
            // Scans the ground's box plus a 3-block margin, but only cells ShellsTown.groundAt
            // assigns to this ground, at exactly height h, with nothing planned at or above h;
            // cottages and other grounds are therefore left alone.
            for (int x = g[0] - 3; x <= g[1] + 3; x++) {
                for (int z = g[2] - 3; z <= g[3] + 3; z++) {
                    if (ShellsTown.groundAt(x, z) != gi) continue;
                    if (p.ground(x, z) != h || p.has(x, h + 1, z)) continue;
                    if (p.has(x, h, z)) continue;
                    // North of the yard line: a sandy yard with a dirt path along its last row,
                    // yard − 1.
                    if (z < yard) {
                        p.set(x, h, z, z == yard - 1 ? Blocks.DIRT_PATH.defaultBlockState()
                                : sandy(x, z));
                    } else {
                        // a sandy rim around the field
                        boolean rim = ShellsTown.groundAt(x + 2, z) != gi
                                || ShellsTown.groundAt(x - 2, z) != gi
                                || ShellsTown.groundAt(x, z + 2) != gi
                                || z == yard;
                        // The rim is two cells wide wherever the field meets the ground's east,
                        // west or south edge (tested two cells out), plus the field's first row;
                        // no test looks north, since the yard lies there.
                        if (rim) {
                            p.set(x, h, z, sandy(x, z));
                        } else if (Math.floorMod(x - g[0], 9) == 4) {
                            // A channel every 9 columns, where x − x0 ≡ 4 (mod 9), keeps each
                            // wheat cell within 4 blocks of water, the reach farmland needs to
                            // stay moist.
                            p.set(x, h, z, Blocks.WATER);
                        } else {
                            p.set(x, h, z, farmland);
                            p.set(x, h + 1, z, wheat);
                        }
                    }
                }
            }
            // rock piles in the fields
            Block[] stone = {Blocks.STONE, Blocks.ANDESITE, Blocks.DIORITE,
                    Blocks.COBBLESTONE, Blocks.TUFF};
            // Six rock piles per ground; nextInt needs a positive bound, so a ground must be more
            // than 10 wide and run more than 12 rows past the yard line.
            for (int i = 0; i < 6; i++) {
                // bx falls in x0 + 5..x1 − 6 and bz in yard + 6..z1 − 7, so piles stay inside the
                // field.
                int bx = g[0] + 5 + r.nextInt(g[1] - g[0] - 10);
                int bz = yard + 6 + r.nextInt(g[3] - yard - 12);
                int size = 1 + r.nextInt(2);
                for (int dx = -size; dx <= size; dx++) {
                    for (int dz = -size; dz <= size; dz++) {
                        // Stone height per cell is size + 2 − |dx| − |dz|: size 1 gives 3 in the
                        // centre, 2 on the sides and 1 at the corners; size 2 gives 4 down to 0,
                        // so its corners are bare coarse dirt.
                        int top = (size + 2) - Math.abs(dx) - Math.abs(dz);
                        p.set(bx + dx, h, bz + dz, Blocks.COARSE_DIRT);
                        // Clears the wheat planted above the field before stacking the stones.
                        p.set(bx + dx, h + 1, bz + dz, Blocks.AIR);
                        for (int y = 1; y <= top; y++) {
                            p.set(bx + dx, h + y, bz + dz,
                                    stone[r.nextInt(stone.length)]);
                        }
                    }
                }
            }
            // scarecrows: a fence post, a hay body with fence arms and a pumpkin head
            for (int x = g[0] + 10; x <= g[1] - 10; x += 16) for (int z = yard + 10; z <= g[3] - 8; z += 18) {
                // Scarecrows on a 16 × 18 grid inside the field, each on coarse dirt in place of
                // the farmland below it.
                p.set(x, h, z, Blocks.COARSE_DIRT);
                p.set(x, h + 1, z, Blocks.OAK_FENCE);
                p.set(x, h + 2, z, Blocks.HAY_BLOCK);
                p.set(x - 1, h + 2, z, Blocks.OAK_FENCE);
                p.set(x + 1, h + 2, z, Blocks.OAK_FENCE);
                p.set(x, h + 3, z, BlockPlan.facing(Blocks.CARVED_PUMPKIN, Direction.SOUTH));
            }
            // hay bales in the yard
            for (int i = 0; i < 5; i++) {
                // Five tries at a bale on row yard − 2, x in x0 + 2..x1 − 3; an occupied spot just
                // loses its try.
                int hx = g[0] + 2 + r.nextInt(g[1] - g[0] - 4);
                if (p.has(hx, h + 1, yard - 2)) continue;
                p.set(hx, h + 1, yard - 2, Blocks.HAY_BLOCK);
            }
        }
        // The farm road runs from just east of the first ground to x −145, three rows wide
        // (−66..−64) at the base level 33, ending at the west wall's opening.
        for (int x = ShellsTown.GROUNDS[0][1] + 1; x <= -145; x++) {
            for (int z = -66; z <= -64; z++) {
                p.footing(x, 33, z, Blocks.STONE_BRICKS.defaultBlockState());
                p.set(x, 33, z, Blocks.DIRT_PATH);
                p.air(x, 34, z, x, 37, z);
            }
        }
    }

    // tower paint
    private static final BlockState BODY = Blocks.LIGHT_BLUE_CONCRETE.defaultBlockState();
    private static final BlockState STREAK = Blocks.BLUE_CONCRETE.defaultBlockState();
    private static final BlockState STREAK_EDGE = Blocks.CYAN_CONCRETE.defaultBlockState();
    /**
     * NAVY is the same block as STREAK; it colours the gull and the wordmark.
     */
    private static final BlockState NAVY = Blocks.BLUE_CONCRETE.defaultBlockState();
    private static final BlockState WHITE = Blocks.WHITE_CONCRETE.defaultBlockState();
    private static final BlockState QUARTZ = Blocks.SMOOTH_QUARTZ.defaultBlockState();

    /** A round tower centred on (cx, cz) with its floor at {@code base}: radius r0 at the
     *  bottom, tapering to r1 at height h. */
    record Tower(int cx, int cz, int r0, int r1, int h, int base) {
        /**
         * Radius eases from r0 at dy 0 to r1 at dy h with exponent 1.7, narrowing fastest near the
         * bottom; dy outside 0..h is clamped. For the HQ at dy 27: t = 0.5, 0.5^1.7 ≈ 0.308,
         * radius ≈ 17 + 11 × 0.308 ≈ 20.4.
         */
        double r(double dy) {
            double t = Mth.clamp(dy / h, 0.0, 1.0);
            return r1 + (r0 - r1) * Math.pow(1.0 - t, 1.7);
        }
    }

    /** The marine headquarters tower. */
    static final Tower HQ = new Tower(0, -82, 28, 17, 54, 33);
    /**
     * A smaller tower north-east of the HQ at (44, −106), on the same base level.
     */
    static final Tower SECOND = new Tower(44, -106, 17, 12, 36, 33);
    // the height band of the HQ's wordmark
    private static final int TEXT_LOW = 21, TEXT_HIGH = 38;

    /** The marine base: the paved compound with its causeway, the two towers, walls,
     *  execution yard, barrack buildings, trees, lamps, a flagpole and crates. */
    private static void base(BlockPlan p, Random r) {
        // Compound paving one block inside the outer wall ring; the strips along the west, east
        // and north edges are grass for the wall-side trees.
        for (int x = -143; x <= 65; x++) {
            for (int z = -133; z <= -15; z++) {
                boolean bed = x <= -141 || x >= 63 || z <= -131;
                p.footing(x, 33, z, Blocks.STONE.defaultBlockState());
                p.set(x, 33, z, bed ? Blocks.GRASS_BLOCK.defaultBlockState() : paving(x, z));
                // Clears 34..39 over the whole compound, so later sections start from air.
                p.air(x, 34, z, x, 39, z);
            }
        }
        // the avenue in from the gate
        for (int z = -15; z >= -46; z--) {
            for (int x = 37; x <= 43; x++) {
                p.set(x, 33, z, Math.abs(x - 40) == 3 ? Blocks.STONE_BRICKS
                        : Blocks.POLISHED_ANDESITE);
            }
        }
        // the cross avenue to the HQ
        for (int x = -3; x <= 43; x++) {
            // The cross avenue (x −3..43, z −47..−51) meets a short spur that runs on to z −56,
            // into the HQ entrance that hqInside() opens over z −58..−53.
            for (int z = -47; z >= -51; z--) {
                p.set(x, 33, z, z == -47 || z == -51 ? Blocks.STONE_BRICKS
                        : Blocks.POLISHED_ANDESITE);
            }
        }
        for (int z = -51; z >= -56; z--) {
            for (int x = -3; x <= 3; x++) p.set(x, 33, z, Math.abs(x) == 3 ? Blocks.STONE_BRICKS
                    : Blocks.POLISHED_ANDESITE);
        }
        // Towers first, then the sections that cut into them and read back their cells; walls and
        // the yard follow, and the bedTree calls come after all buildings because they refuse
        // occupied spots.
        tower(p, HQ, true, true);
        tower(p, SECOND, false, true);
        hqInside(p);
        hqRamp(p);
        hqRoof(p);
        secondRoof(p);
        walls(p);
        executionYard(p);
        // a grid of barrack buildings, some cells left as tree-lined gardens
        Block[][] roofs = {
                {Blocks.CRIMSON_STAIRS, Blocks.CRIMSON_SLAB},
                {Blocks.PURPUR_STAIRS, Blocks.PURPUR_SLAB},
                {Blocks.ACACIA_STAIRS, Blocks.ACACIA_SLAB},
                {Blocks.BAMBOO_MOSAIC_STAIRS, Blocks.BAMBOO_MOSAIC_SLAB},
                {Blocks.GRANITE_STAIRS, Blocks.GRANITE_SLAB},
                {Blocks.WAXED_EXPOSED_CUT_COPPER_STAIRS, Blocks.WAXED_EXPOSED_CUT_COPPER_SLAB}};
        // A grid of 19 × 17 buildings at these x and z origins; cell (3, 3) is left empty.
        int[] cols = {-138, -112, -86, -62};
        int[] rows = {-128, -106, -84, -62};
        int n = 0;
        for (int ci = 0; ci < cols.length; ci++) {
            for (int ri = 0; ri < rows.length; ri++) {
                int bx0 = cols[ci], bz0 = rows[ri];
                if (ci == 3 && ri == 3) continue;
                // (ci + 3·ri) mod 7 = 5 holds only for ci 2, ri 1, so the cell at (−86, −106)
                // becomes a garden with trees at x −83, −77 and −71 on row −98.
                if ((ci + ri * 3) % 7 == 5) {
                    for (int x = bx0 + 3; x <= bx0 + 15; x += 6) bedTree(p, x, bz0 + 8);
                    continue;
                }
                // n counts buildings placed so far and varies both the roof and the furnishings.
                Block[] roof = roofs[(ci * 4 + ri + n) % roofs.length];
                // Storeys: 4 + (3 − ri) + (7ci + 5ri) mod 3, so rows further north are taller; ci
                // 0, ri 0 gives 7 storeys, 35 blocks of wall.
                building(p, bx0, bz0, bx0 + 18, bz0 + 16, 4 + (3 - ri) + (ci * 7 + ri * 5) % 3,
                        roof[0], roof[1], Direction.EAST, n++);
            }
        }
        // the southern row of buildings
        building(p, -138, -42, -120, -26, 5, Blocks.PURPUR_STAIRS, Blocks.PURPUR_SLAB,
                Direction.EAST, n++);
        building(p, -114, -42, -96, -26, 4, Blocks.ACACIA_STAIRS, Blocks.ACACIA_SLAB,
                Direction.EAST, n++);
        building(p, -90, -42, -72, -26, 6, Blocks.BAMBOO_MOSAIC_STAIRS, Blocks.BAMBOO_MOSAIC_SLAB,
                Direction.EAST, n++);
        building(p, 8, -44, 26, -28, 4, Blocks.ACACIA_STAIRS, Blocks.ACACIA_SLAB,
                Direction.EAST, n++);
        building(p, 48, -44, 62, -28, 3, Blocks.PURPUR_STAIRS, Blocks.PURPUR_SLAB,
                Direction.WEST, n++);
        building(p, -30, -42, -14, -26, 3, Blocks.BAMBOO_MOSAIC_STAIRS, Blocks.BAMBOO_MOSAIC_SLAB,
                Direction.EAST, n++);
        // trees along the inside of the walls
        for (int z = -126; z <= -20; z += 13) {
            // Trees along the east and west walls every 13 blocks from z −126.
            bedTree(p, 63, z);
            if (Math.abs(z - -65) > 4) bedTree(p, -141, z); // keep the west gate clear
        }
        // The north wall row at z −132, every 16 blocks.
        for (int x = -134; x <= 56; x += 16) bedTree(p, x, -132);
        for (int[] t : new int[][]{{-6, -24}, {58, -60}, {30, -20}}) bedTree(p, t[0], t[1]);
        // lamp posts along both avenues
        for (int z = -18; z >= -44; z -= 8) {
            lampPost(p, 35, z);
            lampPost(p, 45, z);
        }
        // Three more at x 8, 18 and 28 on z −53, just north of the cross avenue.
        for (int x = 8; x <= 34; x += 10) lampPost(p, x, -53);
        // the road along the outside of the south wall
        for (int x = -144; x <= 66; x++) {
            for (int z = -13; z < -10; z++) {
                p.set(x, 33, z, paving(x, z));
                p.air(x, 34, z, x, 37, z);
            }
        }
        // a flagpole beside the gate
        int fx = 52, fz = -22;
        // The pole at (52, −22): a stone-brick base, a wall block and iron bars up to 49, with a
        // flag from 45 flying east.
        p.set(fx, 33, fz, Blocks.STONE_BRICKS);
        p.set(fx, 34, fz, Blocks.STONE_BRICK_WALL);
        p.fill(fx, 35, fz, fx, 49, fz, Blocks.IRON_BARS);
        flag(p, fx + 1, 45, fz, 4, 3);
        p.set(10, 34, -55, ModBlocks.CRATE.get().defaultBlockState());
        p.set(-10, 34, -55, ModBlocks.CRATE.get().defaultBlockState());
    }

    /** A tree on a grass block at the base level, unless anything stands within a block of it. */
    private static void bedTree(BlockPlan p, int x, int z) {
        // The occupancy test covers x − 1..x + 1 on row z only, at heights 34 to 41; a null from
        // get counts as empty.
        for (int dx = -1; dx <= 1; dx++) {
            for (int y = 34; y <= 41; y++) {
                if (p.get(x + dx, y, z) instanceof BlockState s && !s.isAir()) return;
            }
        }
        // Replaces the paving at 33 with grass so the tree has soil under it.
        p.set(x, 33, z, Blocks.GRASS_BLOCK);
        DawnIslandFeature.tree(p, x, z, 6);
    }

    /** A lamp post: a stone wall base, a dark-oak fence post and a lantern on top. */
    private static void lampPost(BlockPlan p, int x, int z) {
        p.set(x, 34, z, Blocks.STONE_BRICK_WALL);
        p.fill(x, 35, z, x, 36, z, Blocks.DARK_OAK_FENCE);
        p.set(x, 37, z, Blocks.LANTERN);
    }

    /** A marine flag: white wool between a blue top and bottom row, flying towards +x. */
    private static void flag(BlockPlan p, int x, int y, int z, int w, int h) {
        // w cells along +x, h rows upwards from y; the top and bottom rows are blue.
        for (int dx = 0; dx < w; dx++) {
            for (int dy = 0; dy < h; dy++) {
                p.set(x + dx, y + dy, z, dy == 0 || dy == h - 1 ? Blocks.BLUE_WOOL : Blocks.WHITE_WOOL);
            }
        }
    }

    /** Builds a tower: painted walls with a stone-brick sill, a smooth-stone roof with a
     *  crenellated rim, rings of windows and, with {@code floors}, plank floors every six
     *  blocks, stair flights and hanging lanterns. */
    private static void tower(BlockPlan p, Tower t, boolean hq, boolean floors) {
        // ri bounds the scan one block past the base radius, the widest the tower gets.
        int ri = t.r0 + 1, b = t.base;
        for (int dy = 0; dy <= t.h; dy++) {
            double r = t.r(dy);
            for (int dx = -ri; dx <= ri; dx++) {
                for (int dz = -ri; dz <= ri; dz++) {
                    double d = Math.sqrt(dx * dx + dz * dz);
                    // Cells out to r + 0.5 belong to this height's disc.
                    if (d > r + 0.5) continue;
                    int x = t.cx + dx, z = t.cz + dz, y = b + dy;
                    // Floor: a stone-brick rim two wide around polished andesite.
                    if (dy == 0) {
                        p.footing(x, y, z, Blocks.STONE_BRICKS.defaultBlockState());
                        p.set(x, y, z, d > r - 2 ? Blocks.STONE_BRICKS.defaultBlockState()
                                : Blocks.POLISHED_ANDESITE.defaultBlockState());
                    } else if (d >= r - 2) { // the wall
                        // The wall ring is d ≥ r − 2, two to three cells thick; its first two
                        // courses above the floor are stone bricks, the rest painted.
                        p.set(x, y, z, dy <= 2 ? Blocks.STONE_BRICKS.defaultBlockState()
                                : paint(t, Math.atan2(dz, dx), dy, hq));
                    } else if (dy == t.h) {
                        p.set(x, y, z, Blocks.SMOOTH_STONE); // the roof
                    } else if (floors && dy % 6 == 0) {
                        // Plank floors at every dy that is a multiple of 6, the storey height.
                        p.set(x, y, z, Blocks.SPRUCE_PLANKS);
                    } else {
                        // Clearing the interior to air keeps terrain out of the hollow tower.
                        p.set(x, y, z, Blocks.AIR);
                    }
                }
            }
        }
        // the roof rim
        double rt = t.r(t.h);
        for (int dx = -ri; dx <= ri; dx++) {
            for (int dz = -ri; dz <= ri; dz++) {
                double d = Math.sqrt(dx * dx + dz * dz);
                // Rim cells lie between rt − 0.7 and rt + 0.5 from the axis: a body-coloured ring
                // at h + 1, and quartz merlons on every other cell at h + 2.
                if (d > rt + 0.5 || d < rt - 0.7) continue;
                p.set(t.cx + dx, b + t.h + 1, t.cz + dz, BODY);
                if (Math.floorMod(dx + dz, 2) == 0) p.set(t.cx + dx, b + t.h + 2, t.cz + dz, QUARTZ);
            }
        }
        // a ring of two-high windows on every storey, except over the HQ's wordmark
        // and its entrance
        for (int f = 0; f * 6 + 3 < t.h; f++) {
            // Windows take dy 2 and 3 of each storey; a storey counts while f·6 + 3 is still below
            // the roof.
            int wy = f * 6 + 2;
            double r = t.r(wy);
            // About one window per 9 blocks of circumference; the HQ's ground storey, at radius ≈
            // 27.3, gets 19.
            int n = (int) (2 * Math.PI * r / 9);
            for (int i = 0; i < n; i++) {
                // f·0.37 turns each storey's ring so windows don't line up in columns.
                double a = i * 2 * Math.PI / n + f * 0.37;
                if (hq && inTextZone(t, a, wy)) continue;
                double aEntrance = Math.PI / 2;
                // On the HQ's ground storey, windows within 6 blocks of arc of the south point are
                // left out; that is where the entrance goes.
                if (hq && f == 0 && Math.abs(angleDiff(a, aEntrance)) * r < 6) continue;
                for (int k = 0; k < 2; k++) {
                    double rr = t.r(wy + k);
                    // Each window cell is cast along its ray from 2.5 inside to 0.5 outside the
                    // wall radius; cells nearer than rr − 2.2 to the axis are interior and
                    // skipped, so only wall cells become glass.
                    for (double q = rr - 2.5; q <= rr + 0.5; q += 0.5) {
                        int x = (int) Math.round(Math.cos(a) * q);
                        int z = (int) Math.round(Math.sin(a) * q);
                        if (Math.sqrt(x * x + z * z) < rr - 2.2) continue; // inside the wall
                        p.set(t.cx + x, b + wy + k, t.cz + z,
                                Blocks.GRAY_STAINED_GLASS);
                    }
                }
            }
        }
        if (floors) {
            // One flight per storey, including the last, which climbs onto the roof.
            for (int f = 0; f * 6 < t.h; f++) stairFlight(p, t, f);
            // lanterns hanging from each ceiling, wherever the cell is free under a floor
            for (int f = 0; f * 6 < t.h; f++) {
                // y is one below each floor or the roof; only offsets at least 3.5 inside that
                // ceiling's radius are tried.
                int y = b + f * 6 + 6 - 1;
                double r = t.r(f * 6 + 6);
                for (int[] o : new int[][]{
                        {0, 0}, {9, 0}, {-9, 0}, {0, 9}, {0, -9},
                        {15, 0}, {-15, 0}, {0, 15}, {0, -15}}) {
                    if (Math.hypot(o[0], o[1]) > r - 3.5) continue;
                    // A lantern goes only where the cell is air and the one above is planks or
                    // roof, so none hangs over a stairwell opening; a null from get fails the
                    // test.
                    if (!(p.get(t.cx + o[0], y, t.cz + o[1]) instanceof BlockState s && s.isAir())
                            || !(p.get(t.cx + o[0], y + 1, t.cz + o[1])
                            instanceof BlockState c && (c.is(Blocks.SPRUCE_PLANKS)
                            || c.is(Blocks.SMOOTH_STONE)))) continue;
                    p.set(t.cx + o[0], y, t.cz + o[1], Blocks.LANTERN.defaultBlockState()
                            .setValue(LanternBlock.HANGING, true));
                }
            }
        }
    }

    /** The stair flight from storey {@code f} to the next: five steps, three wide, running
     *  east on even storeys and west on odd ones, with a fence around the opening above. */
    private static void stairFlight(BlockPlan p, Tower t, int f) {
        // Flights alternate side and direction so consecutive storeys don't share an opening: even
        // storeys climb east on z +3..+5, odd storeys climb west on z −5..−3.
        boolean even = f % 2 == 0;
        int x0 = even ? -3 : 3, dir = even ? 1 : -1;
        int zA = even ? 3 : -5, zB = even ? 5 : -3;
        int fy = t.base + f * 6;
        // Five steps rise from fy + 1 to fy + 5, and the next floor at fy + 6 is the sixth; the
        // HQ's ground flight covers x −3..1, z −79..−77, steps at y 34..38.
        for (int i = 0; i < 5; i++) {
            int x = t.cx + x0 + i * dir;
            for (int z = t.cz + zA; z <= t.cz + zB; z++) {
                p.set(x, fy + 1 + i, z, BlockPlan.stairs(Blocks.STONE_BRICK_STAIRS,
                        even ? Direction.EAST : Direction.WEST));
                // Clearing up to fy + 6 cuts the opening through the floor above each step.
                for (int y = fy + 2 + i; y <= fy + 6; y++) p.set(x, y, z, Blocks.AIR);
            }
        }
        // the railing around the stairwell on the floor above
        int top = fy + 6 + 1;
        // Railing on the floor above: both long sides from one cell before the first step to the
        // last, plus a cross rail at the low end; the high end stays open as the way off the
        // stairs.
        for (int i = -1; i < 5; i++) {
            int x = t.cx + x0 + i * dir;
            p.set(x, top, t.cz + zA - 1, Blocks.DARK_OAK_FENCE);
            p.set(x, top, t.cz + zB + 1, Blocks.DARK_OAK_FENCE);
        }
        for (int z = t.cz + zA; z <= t.cz + zB; z++) {
            p.set(t.cx + x0 - dir, top, z, Blocks.DARK_OAK_FENCE);
        }
    }

    /** The wall colour at angle {@code a} and height {@code dy}: light blue with slanted
     *  blue streaks, plain in the HQ's wordmark band. */
    private static BlockState paint(Tower t, double a, int dy, boolean hq) {
        if (hq && inTextZone(t, a, dy)) return BODY;
        // Number of streak bands around the tower, at least 5; for the HQ, mean radius 22.5 gives
        // 2π · 22.5 · 0.55 / 9 ≈ 8.6, rounded to 9.
        int bands = Math.max(5, (int) Math.round(2 * Math.PI * (t.r0 + t.r1) / 2 * 0.55 / 9));
        // w advances one band per band-width of angle and one more per 9 blocks of height, so the
        // bands slant up around the tower.
        double w = a / (2 * Math.PI) * bands + dy / 9.0;
        int id = (int) Math.floor(w);
        // f is the distance from the band's centre line, 0 to 0.5.
        double f = Math.abs(w - id - 0.5);
        // Each band gets its own phase, so streaks start and stop at different heights.
        double phase = Math.floorMod(id, bands) * 2.39;
        double len = Math.sin(3 * a + phase + dy * 0.05);
        // A streak only shows where len ≥ 0.15; its half-width grows from 0 to 0.09 as len reaches
        // 1, with a 0.035 cyan fringe beyond it.
        if (len < 0.15) return BODY;
        double core = 0.09 * (len - 0.15) / 0.85; // the streak's half-width
        if (f < core) return STREAK;
        if (f < core + 0.035) return STREAK_EDGE;
        return BODY;
    }

    /** Signed angular difference {@code a − b}, wrapped into [−π, π]. */
    private static double angleDiff(double a, double b) {
        // Java's % keeps the dividend's sign, so d lies in (−2π, 2π) before folding; a 3, b −3
        // gives 6 − 2π ≈ −0.28.
        double d = (a - b) % (2 * Math.PI);
        if (d > Math.PI) d -= 2 * Math.PI;
        if (d < -Math.PI) d += 2 * Math.PI;
        return d;
    }

    /** Whether (a, dy) lies in the band on the tower's south face that holds the wordmark. */
    private static boolean inTextZone(Tower t, double a, int dy) {
        if (dy < TEXT_LOW || dy > TEXT_HIGH) return false;
        // Measured in blocks of arc: 17 either side of the south point (π/2 from atan2(dz, dx),
        // i.e. +z), at heights 21..38; at dy 30, radius ≈ 19.8, that is about 0.86 radians each
        // way.
        return Math.abs(angleDiff(a, Math.PI / 2)) * t.r(dy) < 17;
    }

    /** The gull emblem. */
    private static final String[] GULL = {
            "..###.....###..",
            ".#...#...#...#.",
            "#.....#.#.....#",
            "..#....#....#..",
            "...###.#.###...",
            ".......#.......",
            "......###......",
    };

    /** A five-row block font for the letters of "MARINE". */
    private static final Map<Character, String[]> FONT = Map.of(
            'M', new String[]{"#...#", "##.##", "#.#.#", "#...#", "#...#"},
            'A', new String[]{".##.", "#..#", "####", "#..#", "#..#"},
            'R', new String[]{"###.", "#..#", "###.", "#.#.", "#..#"},
            'I', new String[]{"#", "#", "#", "#", "#"},
            'N', new String[]{"#...#", "##..#", "#.#.#", "#..##", "#...#"},
            'E', new String[]{"###", "#..", "##.", "#..", "###"});

    /** Wraps a bitmap onto the tower's south face, its top row at height {@code dyTop}. */
    private static void wrap(BlockPlan p, Tower t, String[] rows, int dyTop, BlockState s) {
        // width is the longest row, used to centre every row on the south point.
        int width = 0;
        for (String row : rows) width = Math.max(width, row.length());
        for (int row = 0; row < rows.length; row++) {
            // Row 0 is at dyTop and later rows lower; each row uses the radius at its own height,
            // so the image follows the taper.
            int dy = dyTop - row;
            double r = t.r(dy);
            for (int col = 0; col < rows[row].length(); col++) {
                if (rows[row].charAt(col) != '#') continue;
                // One column per block of arc; decreasing angle moves towards +x, so seen from
                // outside, facing north, the image reads left to right.
                double a = Math.PI / 2 - (col - width / 2.0 + 0.5) / r;
                // from the outside in, paint the first cell on the wall
                for (double q = r + 0.5; q >= r - 2; q -= 0.25) {
                    int x = (int) Math.round(Math.cos(a) * q);
                    int z = (int) Math.round(Math.sin(a) * q);
                    // Cells rounding to beyond r + 0.5 lie outside the wall and are passed over;
                    // the first cell within is the outer wall face, and break paints only that
                    // one.
                    if (Math.sqrt(x * x + z * z) > r + 0.5) continue;
                    p.set(t.cx + x, t.base + dy, t.cz + z, s);
                    break;
                }
            }
        }
    }

    /** Renders a word in {@link #FONT} glyphs, one column between letters. */
    private static String[] word(String text) {
        StringBuilder[] rows = new StringBuilder[5];
        for (int i = 0; i < 5; i++) rows[i] = new StringBuilder();
        // Every character must be a key in FONT, or FONT.get returns null and g[i] throws;
        // "MARINE" gives 5 + 4 + 4 + 1 + 5 + 3 glyph columns plus 5 spacers, 27 in all.
        for (int c = 0; c < text.length(); c++) {
            String[] g = FONT.get(text.charAt(c));
            for (int i = 0; i < 5; i++) {
                // A '.' spacer column after every glyph but the last.
                rows[i].append(g[i]).append(c < text.length() - 1 ? "." : "");
            }
        }
        String[] out = new String[5];
        for (int i = 0; i < 5; i++) out[i] = rows[i].toString();
        return out;
    }

    /** The HQ's gull and wordmark, its entrance, Helmeppo's room on the ground floor,
     *  desks on the upper storeys and the throne room on the top floor. */
    private static void hqInside(BlockPlan p) {
        Tower t = HQ;
        // Gull rows at dy 37..31 and the wordmark at 26..22, both inside TEXT_LOW..TEXT_HIGH,
        // where paint() and the window ring keep the wall plain.
        wrap(p, t, GULL, 37, NAVY);
        wrap(p, t, word("MARINE"), 26, NAVY);
        // The ground-storey radius rounds to 28, so front is z −54, the wall's southernmost row.
        double r = t.r(1);
        int front = t.cz + (int) Math.round(r);
        // the entrance through the south wall, under a quartz canopy on pillars
        for (int x = -2; x <= 2; x++) {
            for (int z = front - 4; z <= front + 1; z++) {
                p.air(t.cx + x, 34, z, t.cx + x, 38, z);
            }
        }
        // Canopy slabs at 39 over x −3..3 reach three rows beyond the wall and rest on quartz
        // pillars at x ±3 on the outermost row.
        for (int x = -3; x <= 3; x++) {
            for (int z = front - 1; z <= front + 3; z++) {
                p.set(t.cx + x, 39, z, Blocks.SMOOTH_QUARTZ_SLAB);
            }
        }
        for (int sx : new int[]{-3, 3}) {
            p.fill(t.cx + sx, 34, front + 3, t.cx + sx, 38, front + 3, Blocks.QUARTZ_PILLAR);
        }
        p.set(t.cx - 2, 38, front + 2, Blocks.LANTERN.defaultBlockState().setValue(LanternBlock.HANGING, true));
        p.set(t.cx + 2, 38, front + 2, Blocks.LANTERN.defaultBlockState().setValue(LanternBlock.HANGING, true));
        // The red carpet runs north from just inside the entrance to z −75, stopping short of the
        // ground flight at z −79..−77.
        for (int z = front - 1; z >= t.cz + 7; z--) {
            p.set(t.cx, 34, z, Blocks.RED_CARPET);
        }
        // Helmeppo's room
        for (int x = HELMEPPO_X0; x <= HELMEPPO_X1; x++) {
            for (int z = HELMEPPO_Z0; z <= HELMEPPO_Z1; z++) {
                boolean edge = x == HELMEPPO_X0 || x == HELMEPPO_X1 || z == HELMEPPO_Z0 || z == HELMEPPO_Z1;
                p.set(x, 33, z, edge ? Blocks.SPRUCE_PLANKS : Blocks.DARK_OAK_PLANKS);
                if (edge) p.fill(x, 34, z, x, 38, z, WHITE);
            }
        }
        // The door sits on the room's east wall at x −12; its cells are cleared before the door
        // goes in.
        p.air(-12, 34, -82, -12, 36, -82);
        p.door(-12, 34, -82, Blocks.DARK_OAK_DOOR, Direction.WEST);
        DawnIslandFeature.bed(p, -20, 34, -87, Direction.SOUTH, Blocks.PURPLE_BED);
        p.set(-18, 34, -87, BlockPlan.facing(ModBlocks.VANITY.get(), Direction.SOUTH));
        p.set(-15, 34, -87, BlockPlan.facing(Blocks.CHEST, Direction.SOUTH));
        p.set(-21, 34, -82, ModBlocks.SPRUCE_TABLE.get().defaultBlockState());
        for (int x = -19; x <= -15; x++) {
            for (int z = -84; z <= -79; z++) {
                p.set(x, 34, z, Blocks.PURPLE_CARPET);
            }
        }
        p.set(-17, 38, -82, Blocks.LANTERN.defaultBlockState().setValue(LanternBlock.HANGING, true));
        // desks on the upper storeys, clear of the stair flights
        for (int f = 1; f < 8; f++) {
            int y = 33 + f * 6 + 1;
            // Desks sit on a circle at 80 % of the distance to four blocks inside the wall, six
            // per storey, turned by 0.5 rad per storey.
            double rf = t.r(f * 6 + 1) - 4.0;
            for (int i = 0; i < 6; i++) {
                double a = i * TAU / 6.0 + f * 0.5;
                int x = t.cx + (int) Math.round(Math.cos(a) * rf * 0.8);
                int z = t.cz + (int) Math.round(Math.sin(a) * rf * 0.8);
                // Anything within 5 in x and 7 in z of the axis is dropped, which covers both
                // stair flights and their railings.
                if (Math.abs(z - t.cz) <= 7 && Math.abs(x - t.cx) <= 5) continue;
                p.set(x, y, z, ModBlocks.SPRUCE_TABLE.get().defaultBlockState());
                p.set(x + 1, y, z, BlockPlan.facing(ModBlocks.SPRUCE_CHAIR.get(), Direction.WEST));
                // The chair east of each table faces it; west of it stands alternately a barrel or
                // a bookshelf.
                p.set(x - 1, y, z,
                        i % 2 == 0 ? Blocks.BARREL.defaultBlockState() : Blocks.BOOKSHELF.defaultBlockState());
            }
        }
        // the throne room on the top floor
        int oy = 81;
        // oy 81 is the floor at dy 48 (33 + 48); the throne at z −91 faces south down the carpet.
        p.set(t.cx, oy + 1, t.cz - 9, BlockPlan.facing(ModBlocks.ROYAL_THRONE.get(), Direction.SOUTH));
        p.fill(t.cx - 2, oy + 1, t.cz - 7, t.cx + 2, oy + 1, t.cz - 7, Blocks.DARK_OAK_PLANKS);
        p.set(t.cx - 2, oy + 2, t.cz - 7, Blocks.CANDLE.defaultBlockState().setValue(CandleBlock.LIT, true));
        // Carpet from z −88 to −73 on cells with something below and nothing above; a null from
        // get counts as solid below and free above, and the stairwell of the flight arriving from
        // below (z −87..−85) has air under it and is skipped.
        for (int z = t.cz - 6; z <= t.cz + 9; z++) {
            if ((!(p.get(t.cx, oy, z) instanceof BlockState s) || !s.isAir())
                    && (!(p.get(t.cx, oy + 1, z) instanceof BlockState s1) || s1.isAir())) {
                p.set(t.cx, oy + 1, z, Blocks.RED_CARPET);
            }
        }
    }

    /** A ramp spiralling up the outside of the HQ, with landings at heights 18 and 36 and
     *  a railing on its outer edge. */
    private static void hqRamp(BlockPlan p) {
        Tower t = HQ;
        // The ramp runs from angle a0 towards smaller atan2 angles down to a1, a sweep of a0 − a1
        // ≈ 4.4 radians, about 0.7 of a turn.
        double a0 = 0.6283185307179586;
        double a1 = -3.7699111843077517;
        // height along the ramp: {fraction of the sweep, height above the base}
        double[][] keys = {{0.0, 0.0}, {0.47, 18.0}, {0.53, 18.0}, {0.97, 36.0}, {1.0, 36.0}};
        // Scans out to six beyond the base radius; the ramp itself lies 0.5 to 4.5 outside the
        // wall.
        int ri = t.r0 + 6;
        for (int dx = -ri; dx <= ri; dx++) {
            for (int dz = -ri; dz <= ri; dz++) {
                double d = Math.sqrt(dx * dx + dz * dz);
                double a = Math.atan2(dz, dx);
                // Angles above a0 are shifted down a full turn so the sweep is one continuous
                // range [a1, a0]; anything still below a1 lies outside the ramp.
                if (a > a0) a -= 2 * Math.PI;
                if (a < a1) continue;
                // u runs from 0 at the ramp's start to 1 at its top end.
                double u = (a0 - a) / (a0 - a1);
                double h = 0.0;
                // Piecewise-linear lookup: a climb to 18 over u 0..0.47, a level landing to 0.53,
                // a climb to 36 by 0.97, then level again.
                for (int i = 1; i < keys.length; i++) {
                    if (u <= keys[i][0]) {
                        h = Mth.lerp((u - keys[i - 1][0]) / (keys[i][0] - keys[i - 1][0]), keys[i - 1][1],
                                keys[i][1]);
                        break;
                    }
                }
                // the surface in half-block steps
                double s = Math.floor((34.0 + h) * 2.0) / 2.0;
                int n = (int) Math.floor(s);
                boolean half = s - n > 0.25;
                // Uses the wall radius at the step's own height, so the ramp follows the tapering
                // wall.
                double rs = t.r(Math.ceil(s) - 33.0);
                double q = d - rs;
                if (q < 0.5 || q > 4.5) continue;
                int x = t.cx + dx, z = t.cz + dz;
                // The outermost strip (q > 3.5) is the railing: a wall block on the surface,
                // standing on a full block where the surface is a half step.
                boolean rail = q > 3.5;
                int top = half ? n : n - 1;
                // A polished-andesite surface over two smooth-stone blocks; on a non-railing half
                // step, cell n is then set again to a slab.
                p.set(x, top, z, Blocks.POLISHED_ANDESITE);
                p.set(x, top - 1, z, Blocks.SMOOTH_STONE);
                p.set(x, top - 2, z, Blocks.SMOOTH_STONE);
                if (rail) {
                    if (half) p.set(x, n, z, Blocks.POLISHED_ANDESITE);
                    p.set(x, half ? n + 1 : n, z, Blocks.STONE_BRICK_WALL);
                    continue;
                }
                if (half) p.set(x, n, z, Blocks.POLISHED_ANDESITE_SLAB);
                // Clears headroom above the surface up to n + 3.
                for (int y = half ? n + 1 : n; y <= n + 3; y++) p.set(x, y, z, Blocks.AIR);
            }
        }
        // Doorways open onto the mid landing at dy 18 and the top end at dy 36, both floor levels
        // of the six-block storeys.
        doorway(p, t, a0 - 0.5 * (a0 - a1), 18);
        doorway(p, t, a1, 36);
    }

    /** A three-high doorway through the tower wall at angle {@code a}, on storey {@code dy}. */
    private static void doorway(BlockPlan p, Tower t, double a, int dy) {
        int ri = t.r0 + 2;
        for (int dx = -ri; dx <= ri; dx++) {
            for (int dz = -ri; dz <= ri; dz++) {
                double d = Math.sqrt(dx * dx + dz * dz);
                double r = t.r(dy + 1);
                // Cells from 3.5 inside to 1 outside the wall radius one above the floor span the
                // wall's whole thickness.
                if (d < r - 3.5 || d > r + 1.0) continue;
                // Angle difference times distance is arc length; 1.6 either side gives an opening
                // about three wide.
                if (Math.abs(angleDiff(Math.atan2(dz, dx), a)) * d > 1.6) continue;
                // Clears three blocks above the floor and paves the threshold at floor level.
                p.air(t.cx + dx, t.base + dy + 1, t.cz + dz, t.cx + dx, t.base + dy + 3, t.cz + dz);
                p.set(t.cx + dx, t.base + dy, t.cz + dz, Blocks.POLISHED_ANDESITE);
            }
        }
    }

    /** The HQ roof: a small lookout with a copper dome and a flagpole, and a ring of cannons. */
    private static void hqRoof(BlockPlan p) {
        Tower t = HQ;
        // ry is 87, the roof at dy 54.
        int ry = 33 + t.h;
        // The lookout at (−7, −78) stands just west of the stairwell that reaches the roof, whose
        // railing runs at x −4..1.
        int lx = t.cx - 7, lz = t.cz + 4;
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                double d = Math.sqrt(dx * dx + dz * dz);
                // A round footprint of radius 2.5: a quartz ring with a glass band at ry + 4, air
                // inside, then a cut-copper dome with slabs on the rim and full blocks plus a slab
                // cap in the middle.
                if (d > 2.5) continue;
                for (int y = ry + 1; y <= ry + 5; y++) {
                    p.set(lx + dx, y, lz + dz,
                            d > 1.5 ? (y == ry + 4 ? Blocks.GRAY_STAINED_GLASS.defaultBlockState() : QUARTZ)
                                    : Blocks.AIR.defaultBlockState());
                }
                p.set(lx + dx, ry + 6, lz + dz,
                        d > 1.5 ? Blocks.CUT_COPPER_SLAB.defaultBlockState() : Blocks.CUT_COPPER.defaultBlockState());
                if (d <= 1.5) p.set(lx + dx, ry + 7, lz + dz, Blocks.CUT_COPPER_SLAB);
            }
        }
        // A three-high doorway on the south side.
        p.air(lx, ry + 1, lz + 2, lx, ry + 3, lz + 2);
        // The flagpole rises from the dome's top, with a flag at ry + 10 flying east.
        p.fill(lx, ry + 8, lz, lx, ry + 13, lz, Blocks.IRON_BARS);
        flag(p, lx + 1, ry + 10, lz, 4, 3);
        // Runs after the lookout, so cannonRing skips any spot it occupies.
        cannonRing(p, t, 12);
    }

    /** The second tower's roof: cannons, four flagpoles, and a ground-floor doorway. */
    private static void secondRoof(BlockPlan p) {
        Tower t = SECOND;
        // Seven cannons first, then four poles at radius r1 − 1 at angles 0.4 plus multiples of
        // π/2.
        cannonRing(p, t, 7);
        int ry = 33 + t.h;
        for (int i = 0; i < 4; i++) {
            double a = i * TAU / 4.0 + 0.4;
            int x = t.cx + (int) Math.round(Math.cos(a) * (t.r1 - 1));
            int z = t.cz + (int) Math.round(Math.sin(a) * (t.r1 - 1));
            p.fill(x, ry + 1, z, x, ry + 6, z, Blocks.IRON_BARS);
            flag(p, x + 1, ry + 4, z, 3, 2);
        }
        // The door angle is in radians as from atan2(dz, dx); the opening is at the ground floor,
        // dy 0.
        doorway(p, t, 1.9477874452256718, 0);
    }

    /** {@code count} cannons evenly around the roof's edge, facing outwards, on free cells. */
    private static void cannonRing(BlockPlan p, Tower t, int count) {
        int ry = t.base + t.h;
        // Cannons stand two blocks inside the roof's radius, inward of the crenellated rim.
        double rc = t.r(t.h) - 2.0;
        for (int i = 0; i < count; i++) {
            // Evenly spaced, offset by 0.2 rad.
            double a = i * TAU / count + 0.2;
            int x = t.cx + (int) Math.round(Math.cos(a) * rc);
            int z = t.cz + (int) Math.round(Math.sin(a) * rc);
            // Spots already holding a non-air block are skipped, so a ring can end up with fewer
            // than count cannons.
            if (p.get(x, ry + 1, z) instanceof BlockState s && !s.isAir()) continue;
            // Faces the horizontal direction nearest the outward vector; a 0.2 gives (0.98, 0.20),
            // EAST.
            Direction out = Direction.getNearest((float) Math.cos(a), 0.0F, (float) Math.sin(a));
            p.set(x, ry + 1, z, Cannons.CANNON.get().defaultBlockState()
                    .setValue(CannonBlock.FACING, out));
        }
    }

    /** A small watchtower: a solid core with a ladder, a doorway at angle {@code door},
     *  cannons on the roof and a flag. */
    private static void cone(BlockPlan p, Tower t, double door) {
        // A hollow tower without floors; a solid stone-brick core at the centre carries the ladder
        // on its south face.
        tower(p, t, false, false);
        int b = t.base;
        p.fill(t.cx, b + 1, t.cz, t.cx, b + t.h - 1, t.cz, Blocks.STONE_BRICKS);
        // The ladder runs one higher than the core, into the roof cell, which opens the way onto
        // the roof.
        p.fill(t.cx, b + 1, t.cz + 1, t.cx, b + t.h, t.cz + 1,
                BlockPlan.facing(Blocks.LADDER, Direction.SOUTH));
        p.set(t.cx, b + t.h - 1, t.cz - 3, Blocks.LANTERN.defaultBlockState().setValue(LanternBlock.HANGING, true));
        // Ground-floor doorway at the given angle.
        doorway(p, t, door, 0);
        cannonRing(p, t, 5);
        // The pole stands two east and one north of the axis, with a flag from four above the roof
        // flying east.
        p.fill(t.cx + 2, b + t.h + 1, t.cz - 1, t.cx + 2, b + t.h + 6, t.cz - 1, Blocks.IRON_BARS);
        flag(p, t.cx + 3, b + t.h + 4, t.cz - 1, 3, 2);
    }

    /** The base's double brick wall with crenellations, the south gate with its towers and
     *  gull emblem, and an opening in the west wall for the farm road. */
    private static void walls(BlockPlan p) {
        // Walls rise from 34 to 41, one stone-brick course under brick, with crenellations at 42.
        int top = 41;
        for (int x = -144; x <= 66; x++) {
            for (int z = -134; z <= -14; z++) {
                // Two rings: the box's edge and the ring one inside it.
                boolean outer = x == -144 || x == 66 || z == -134 || z == -14;
                boolean inner = !outer && (x == -143 || x == 65 || z == -133 || z == -15);
                if (!outer && !inner) continue;
                // The gate is |x − 40| ≤ 4 in the south wall (both rings, z ≥ −15), open from 34
                // to 40 under a one-block lintel at 41.
                boolean gate = z >= -15 && Math.abs(x - 40) <= 4;
                p.footing(x, 33, z, Blocks.STONE_BRICKS.defaultBlockState());
                for (int y = 34; y <= top; y++) {
                    if (gate && y <= 40) {
                        p.set(x, y, z, Blocks.AIR);
                    } else {
                        p.set(x, y, z, y <= 34 ? Blocks.STONE_BRICKS.defaultBlockState()
                                : Blocks.BRICKS.defaultBlockState());
                    }
                }
                if (gate) p.set(x, 33, z, Blocks.POLISHED_ANDESITE);
                if (x <= -143 && Math.abs(z - -65) <= 1) { // the west opening
                    p.air(x, 34, z, x, 37, z);
                    p.set(x, 33, z, Blocks.POLISHED_ANDESITE);
                }
                // Every wall cell gets a slab at 42; outer-ring cells with x + z even get a full
                // brick instead, forming the merlons.
                p.set(x, top + 1, z, Blocks.SMOOTH_STONE_SLAB);
                if (outer && Math.floorMod(x + z, 2) == 0) p.set(x, top + 1, z, Blocks.BRICKS);
            }
        }
        // gate pillars with lanterns
        for (int s = -1; s <= 1; s += 2) {
            // Pillars at x 35 and 45, just outside the nine-wide opening, three deep over z
            // −15..−13 and up to 44, with a lantern on the middle one.
            int x = 40 + s * 5;
            for (int z = -15; z <= -13; z++) {
                p.footing(x, 33, z, Blocks.STONE_BRICKS.defaultBlockState());
                p.fill(x, 34, z, x, top + 3, z, Blocks.STONE_BRICKS);
            }
            p.set(x, top + 4, -14, Blocks.LANTERN);
        }
        // the white panel above the gate with a half-scale gull
        for (int x = 36; x <= 44; x++) {
            for (int y = top; y <= top + 3; y++) {
                p.set(x, y, -14, WHITE);
            }
        }
        // Every other row of the gull, four rows at y 44..41; (col − 7) / 2 truncates towards
        // zero, so columns 6, 7 and 8 all land on x 40 and the image spans x 37..43.
        for (int row = 0; row < GULL.length; row += 2) {
            String line = GULL[row];
            for (int col = 0; col < line.length(); col++) {
                if (line.charAt(col) == '#') {
                    p.set(40 + (col - line.length() / 2) / 2, top + 3 - row / 2, -14, Blocks.BLUE_CONCRETE);
                }
            }
        }
    }

    /** The execution yard: a sandstone-walled court with a covered walkway inside its walls,
     *  a gate on the east side, planters, benches and the post in the middle. */
    private static void executionYard(BlockPlan p) {
        int midZ = -31;
        // A 25 × 23 court, x −62..−38, z −42..−20; in is the distance to the nearest wall, 0 on
        // the wall itself.
        for (int x = -62; x <= -38; x++) {
            for (int z = -42; z <= -20; z++) {
                boolean wall = x == -62 || x == -38 || z == -42 || z == -20;
                int in = Math.min(Math.min(x - -62, -38 - x), Math.min(z - -42, -20 - z)); // distance from the wall
                p.footing(x, 33, z, Blocks.STONE_BRICKS.defaultBlockState());
                p.air(x, 34, z, x, 39, z);
                if (wall) {
                    // The gate is three cells of the east wall around midZ, open from 34 to 36.
                    boolean gate = x == -38 && Math.abs(z - midZ) <= 1;
                    p.set(x, 33, z, Blocks.STONE_BRICKS);
                    for (int y = 34; y <= 37; y++) {
                        if (gate && y <= 36) continue;
                        p.set(x, y, z, y == 34 ? Blocks.CUT_SANDSTONE.defaultBlockState()
                                : Blocks.SMOOTH_SANDSTONE.defaultBlockState());
                    }
                    p.set(x, 38, z, Blocks.SMOOTH_SANDSTONE_SLAB);
                } else if (in <= 3) {
                    // the covered walkway: a slab roof on pillars
                    p.set(x, 33, z, Blocks.POLISHED_ANDESITE);
                    p.set(x, 37, z, DawnIslandFeature.topSlab(Blocks.SMOOTH_SANDSTONE_SLAB));
                    // Pillars stand on the ring three in from the wall, on every fourth cell
                    // counted from the west or north wall.
                    boolean pillar = in == 3 && (Math.floorMod(x - -62, 4) == 3 || Math.floorMod(z - -42, 4) == 3)
                            && (x - -62 == 3 || -38 - x == 3 || z - -42 == 3 || -20 - z == 3);
                    // Corners of that ring always get a pillar.
                    boolean corner = in == 3 && (x - -62 == 3 || -38 - x == 3) && (z - -42 == 3 || -20 - z == 3);
                    // Pillars on x −41 beside the gate (z −32..−30) are left out so the gate
                    // passage runs through.
                    if ((pillar || corner) && (x != -41 || Math.abs(z - midZ) > 1)) {
                        p.fill(x, 34, z, x, 36, z, Blocks.CUT_SANDSTONE);
                    }
                    // The whole in = 3 ring becomes a cut-sandstone beam at 37 under the slab
                    // roof.
                    if (in == 3) p.set(x, 37, z, Blocks.CUT_SANDSTONE);
                } else {
                    // Around the post at (−50, −31): a coarse-dirt diamond of radius 2 with packed
                    // mud at the square's corners, a chiselled border at in 4, and a checkerboard
                    // elsewhere.
                    int dx = x - -50, dz = z - -31;
                    if (Math.abs(dx) <= 2 && Math.abs(dz) <= 2) {
                        p.set(x, 33, z, Math.abs(dx) + Math.abs(dz) <= 2 ? Blocks.COARSE_DIRT : Blocks.PACKED_MUD);
                    } else if (in == 4) {
                        p.set(x, 33, z, Blocks.CHISELED_STONE_BRICKS);
                    } else {
                        p.set(x, 33, z, Math.floorMod(x + z, 2) == 0 ? Blocks.STONE_BRICKS : Blocks.POLISHED_ANDESITE);
                    }
                }
            }
        }
        // the gate
        for (int z = midZ - 1; z <= midZ + 1; z++) {
            p.set(-38, 33, z, Blocks.POLISHED_ANDESITE);
        }
        // Upside-down stairs at 36 in the outer gate cells shape the top corners of the opening.
        p.set(-38, 36, midZ - 1, BlockPlan.stairs(Blocks.SMOOTH_SANDSTONE_STAIRS, Direction.SOUTH, Half.TOP));
        p.set(-38, 36, midZ + 1, BlockPlan.stairs(Blocks.SMOOTH_SANDSTONE_STAIRS, Direction.NORTH, Half.TOP));
        // banners either side of the gate
        for (int s = -1; s <= 1; s += 2) {
            // Blue-white-white-blue banners on the outside face (x −37) at z −34 and −28.
            int z = midZ + s * 3;
            p.set(-37, 37, z, Blocks.BLUE_WOOL);
            p.fill(-37, 35, z, -37, 36, z, Blocks.WHITE_WOOL);
            p.set(-37, 34, z, Blocks.BLUE_WOOL);
        }
        // planters
        for (int[] c : new int[][]{{-57, -37}, {-43, -37}, {-57, -25}, {-43, -25}}) {
            // Each planter: an azalea-leaf bush on a stone-brick block, ringed by four stairs.
            p.set(c[0], 34, c[1], Blocks.STONE_BRICKS);
            p.set(c[0], 35, c[1], Blocks.AZALEA_LEAVES.defaultBlockState()
                    .setValue(LeavesBlock.PERSISTENT, true));
            for (Direction d : Direction.Plane.HORIZONTAL) {
                p.set(c[0] + d.getStepX(), 34, c[1] + d.getStepZ(),
                        BlockPlan.stairs(Blocks.STONE_BRICK_STAIRS, d.getOpposite()));
            }
        }
        // benches and lanterns under the walkway
        for (int x = -58; x <= -42; x += 4) {
            p.set(x, 34, -41, BlockPlan.stairs(Blocks.SPRUCE_STAIRS, Direction.NORTH));
            p.set(x, 34, -21, BlockPlan.stairs(Blocks.SPRUCE_STAIRS, Direction.SOUTH));
            p.set(x, 36, -40, Blocks.LANTERN.defaultBlockState().setValue(LanternBlock.HANGING, true));
            p.set(x, 36, -22, Blocks.LANTERN.defaultBlockState().setValue(LanternBlock.HANGING, true));
        }
        // West side: benches against the wall at x −61 with lanterns one further in.
        for (int z = -38; z <= -24; z += 4) {
            p.set(-61, 34, z, BlockPlan.stairs(Blocks.SPRUCE_STAIRS, Direction.WEST));
            p.set(-60, 36, z, Blocks.LANTERN.defaultBlockState().setValue(LanternBlock.HANGING, true));
        }
        p.set(-37, 34, -22, Blocks.BARREL);
        p.set(-37, 35, -22, Blocks.BARREL);
        p.set(-36, 34, -22, Blocks.BARREL);
        // the post
        p.fill(-50, 34, -31, -50, 37, -31, Blocks.STRIPPED_OAK_LOG);
        p.set(-51, 36, -31, BlockPlan.axis(Blocks.STRIPPED_OAK_LOG, Direction.Axis.X));
        p.set(-49, 36, -31, BlockPlan.axis(Blocks.STRIPPED_OAK_LOG, Direction.Axis.X));
    }

    /** A sandstone building of {@code floors} five-block storeys with windows, balconies on
     *  the south face, a hipped roof, double doors on {@code doorSide}, a ladder and
     *  furnished rooms. */
    private static void building(BlockPlan p, int x0, int z0, int x1, int z1, int floors, Block roofStairs,
                                 Block roofSlab, Direction doorSide, int seed) {
        // Storeys are 5 blocks; the walls run from the ground floor at 33 up to 33 + h, the last
        // floor level forming the ceiling under the roof.
        int h = floors * 5;
        for (int x = x0; x <= x1; x++) {
            for (int z = z0; z <= z1; z++) {
                boolean edge = x == x0 || x == x1 || z == z0 || z == z1;
                boolean corner = (x == x0 || x == x1) && (z == z0 || z == z1);
                p.footing(x, 33, z, Blocks.STONE_BRICKS.defaultBlockState());
                for (int y = 33; y <= 33 + h; y++) {
                    // k is the position within a storey; 0 is a floor level.
                    int k = (y - 33) % 5;
                    BlockState s;
                    if (!edge) {
                        s = k == 0 ? Blocks.SPRUCE_PLANKS.defaultBlockState() : Blocks.AIR.defaultBlockState();
                    } else if (corner) {
                        s = Blocks.CUT_SANDSTONE.defaultBlockState();
                    } else if (k == 0) {
                        s = y == 33 ? Blocks.STONE_BRICKS.defaultBlockState() : Blocks.CUT_SANDSTONE.defaultBlockState();
                    } else if ((k == 2 || k == 3) && Math.floorMod(x - x0 + (z - z0), 3) == 1) {
                        // Windows on storey levels 2 and 3 wherever (x − x0) + (z − z0) ≡ 1 (mod
                        // 3) around the perimeter; on the north face that is x − x0 = 1, 4, 7 and
                        // so on.
                        s = Blocks.GLASS_PANE.defaultBlockState();
                    } else {
                        s = Blocks.SMOOTH_SANDSTONE.defaultBlockState();
                    }
                    p.set(x, y, z, s);
                }
            }
        }
        // balconies on the south face from the third storey up
        for (int f = 2; f < floors; f++) {
            // Balconies from the third storey to the top one, three wide every 7 blocks, the first
            // offset by (f + seed) mod 3 so they stagger between storeys.
            for (int bx0 = x0 + 3 + (f + seed) % 3; bx0 + 2 <= x1 - 2; bx0 += 7) {
                int y = 33 + f * 5;
                for (int x = bx0; x <= bx0 + 2; x++) {
                    p.set(x, y, z1 + 1, Blocks.SMOOTH_SANDSTONE_SLAB.defaultBlockState()
                            .setValue(SlabBlock.TYPE, SlabType.TOP));
                    p.set(x, y + 1, z1 + 1, Blocks.SPRUCE_FENCE);
                }
                // The wall cell behind the balcony's middle becomes glass two high.
                p.set(bx0 + 1, y + 1, z1, Blocks.GLASS_PANE);
                p.set(bx0 + 1, y + 2, z1, Blocks.GLASS_PANE);
            }
        }
        // the hipped roof, one ring of stairs per layer, capped with slabs
        int k = 0;
        while (true) {
            // Layer k is a ring inset by k − 1, so the first layer overhangs the walls by one; it
            // sits at 33 + h + 1 + k.
            int ax = x0 - 1 + k, bx = x1 + 1 - k;
            int az = z0 - 1 + k, bz = z1 + 1 - k;
            int y = 33 + h + 1 + k;
            if (ax > bx || az > bz) break;
            // When either span is down to one or two cells a slab layer caps the roof; walls 19 ×
            // 17 give nine stair rings and a slab ridge at layer 9.
            if (ax == bx || az == bz || ax + 1 == bx || az + 1 == bz) {
                p.fill(ax, y, az, bx, y, bz, DawnIslandFeature.slab(roofSlab));
                break;
            }
            for (int x = ax; x <= bx; x++) {
                p.set(x, y, az, BlockPlan.stairs(roofStairs, Direction.SOUTH));
                p.set(x, y, bz, BlockPlan.stairs(roofStairs, Direction.NORTH));
            }
            for (int z = az + 1; z < bz; z++) {
                p.set(ax, y, z, BlockPlan.stairs(roofStairs, Direction.EAST));
                p.set(bx, y, z, BlockPlan.stairs(roofStairs, Direction.WEST));
            }
            // From the second layer on, the inside of the layer below this ring is filled with
            // smooth sandstone.
            if (k > 0) p.fill(ax + 1, y - 1, az + 1, bx - 1, y - 1, bz - 1, Blocks.SMOOTH_SANDSTONE);
            k++;
        }
        // double doors under a slab porch with two lanterns
        boolean east = doorSide == Direction.EAST;
        int dx = east ? x1 : x0;
        int out = east ? 1 : -1;
        // The doors take rows dz − 1 and dz of the door wall, the building's middle row and the
        // one north of it.
        int dz = (z0 + z1) / 2;
        Direction in = east ? Direction.WEST : Direction.EAST;
        p.door(dx, 34, dz - 1, Blocks.SPRUCE_DOOR, in);
        p.door(dx, 34, dz, Blocks.SPRUCE_DOOR, in);
        for (int y = 34; y <= 35; y++) {
            // Both halves, at 34 and 35, get the right-hand hinge, so the two leaves hinge on
            // opposite sides as a double door.
            p.set(dx, y, dz, p.get(dx, y, dz).setValue(DoorBlock.HINGE, DoorHingeSide.RIGHT));
        }
        // A sandstone lintel at 36 over the doorway, porch slabs at 37 one block outside, and
        // lanterns hanging at 36 under the porch's ends.
        p.set(dx, 36, dz - 1, Blocks.SMOOTH_SANDSTONE);
        p.set(dx, 36, dz, Blocks.SMOOTH_SANDSTONE);
        for (int z = dz - 2; z <= dz + 1; z++) {
            p.set(dx + out, 37, z, Blocks.SMOOTH_SANDSTONE_SLAB);
        }
        p.set(dx + out, 36, dz - 2, Blocks.LANTERN.defaultBlockState().setValue(LanternBlock.HANGING, true));
        p.set(dx + out, 36, dz + 1, Blocks.LANTERN.defaultBlockState().setValue(LanternBlock.HANGING, true));
        // a ladder by the wall opposite the door, a lantern and furniture on every storey
        int lx = east ? x0 + 1 : x1 - 1;
        for (int f = 0; f < floors; f++) {
            int y = 33 + f * 5 + 1;
            if (f < floors - 1) {
                p.fill(lx, y, z0 + 1, lx, y + 4, z0 + 1, BlockPlan.facing(Blocks.LADDER, Direction.SOUTH));
            }
            p.set((x0 + x1) / 2, y + 3, (z0 + z1) / 2,
                    Blocks.LANTERN.defaultBlockState().setValue(LanternBlock.HANGING, true));
            // The ground floor is always kind 4, the entrance hall; upper storeys take (seed + f)
            // mod 4. The bounds passed exclude the walls.
            furnishRoom(p, x0 + 1, z0 + 1, x1 - 1, z1 - 1, y, f == 0 ? 4 : Math.floorMod(seed + f, 4), east, lx);
        }
    }

    /** Furnishes one storey: 0 dormitory, 1 study, 2 mess hall, 3 armoury, anything else
     *  an entrance hall. Furniture goes only on free cells clear of the ladder and door. */
    private static void furnishRoom(BlockPlan p, int x0, int z0, int x1, int z1, int y, int kind, boolean doorEast,
                                    int ladderX) {
        // cx, cz: the room's centre; cz equals the building's door row dz.
        int cx = (x0 + x1) / 2;
        int cz = (z0 + z1) / 2;
        // doorX is the interior column next to the door wall.
        int doorX = doorEast ? x1 : x0;
        // free: the cell at y is empty (null or air), is not the ladder cell (ladderX, z0), and
        // lies outside the 3 × 5 area in front of the doors (|x − doorX| ≤ 1, |z − cz| ≤ 2).
        BiPredicate<Integer, Integer> free = (fx, fz) ->
                (!(p.get(fx, y, fz) instanceof BlockState s) || s.isAir())
                        && (fx != ladderX || fz != z0)
                        && (Math.abs(fx - doorX) > 1 || Math.abs(fz - cz) > 2);
        switch (kind) {
            case 0:
                // Dormitory: every 3 rows a bed against each side wall, needing two free cells,
                // and a chest on the centre column.
                for (int z = z0 + 1; z <= z1 - 1; z += 3) {
                    if (free.test(x0 + 1, z) && free.test(x0 + 2, z)) {
                        DawnIslandFeature.bed(p, x0 + 1, y, z, Direction.EAST, Blocks.BLUE_BED);
                    }
                    if (free.test(x1 - 1, z) && free.test(x1 - 2, z)) {
                        DawnIslandFeature.bed(p, x1 - 1, y, z, Direction.WEST, Blocks.BLUE_BED);
                    }
                    if (free.test(cx, z)) p.set(cx, y, z, BlockPlan.facing(Blocks.CHEST, Direction.SOUTH));
                }
                break;
            case 1:
                // Study: desks on a 4-block grid, each a table with a chair south of it and a lit
                // candle on top, then two-high bookshelves along the back (south) wall.
                for (int x = x0 + 2; x <= x1 - 2; x += 4) {
                    for (int z = z0 + 2; z <= z1 - 3; z += 4) {
                        if (!free.test(x, z) || !free.test(x, z + 1)) continue;
                        p.set(x, y, z, ModBlocks.SPRUCE_TABLE.get().defaultBlockState());
                        p.set(x, y, z + 1, BlockPlan.facing(ModBlocks.SPRUCE_CHAIR.get(), Direction.NORTH));
                        p.set(x, y + 1, z, Blocks.CANDLE.defaultBlockState().setValue(CandleBlock.LIT, true));
                    }
                }
                for (int x = x0 + 2; x <= x1 - 2; x++) {
                    if (!free.test(x, z1)) continue;
                    p.set(x, y, z1, Blocks.BOOKSHELF);
                    p.set(x, y + 1, z1, Blocks.BOOKSHELF);
                }
                break;
            case 2:
                // two long tables with chairs either side, a kitchen along the back wall
                for (int z : new int[]{cz - 2, cz + 2}) {
                    // Tables are plank cells with a candle on every x multiple of 3 (also zero for
                    // negative multiples); chairs go north and south of each where free.
                    for (int x = x0 + 3; x <= x1 - 3; x++) {
                        if (!free.test(x, z)) continue;
                        p.set(x, y, z, Blocks.SPRUCE_PLANKS);
                        if (x % 3 == 0) {
                            p.set(x, y + 1, z, Blocks.CANDLE.defaultBlockState().setValue(CandleBlock.LIT, true));
                        }
                        if (free.test(x, z - 1)) {
                            p.set(x, y, z - 1, BlockPlan.facing(ModBlocks.SPRUCE_CHAIR.get(), Direction.SOUTH));
                        }
                        if (free.test(x, z + 1)) {
                            p.set(x, y, z + 1, BlockPlan.facing(ModBlocks.SPRUCE_CHAIR.get(), Direction.NORTH));
                        }
                    }
                }
                // Kitchen: five cells along the back wall, smokers on even x and barrels on odd x,
                // skipping occupied ones.
                for (int x = x0 + 2; x <= x0 + 6; x++) {
                    if (!free.test(x, z1)) continue;
                    p.set(x, y, z1, x % 2 == 0 ? BlockPlan.facing(Blocks.SMOKER, Direction.NORTH)
                            : Blocks.BARREL.defaultBlockState());
                }
                break;
            case 3:
                // Armoury: along the back wall barrels on every x multiple of 3 and crates
                // elsewhere, chests one row in on multiples of 4, then a smithing table,
                // grindstone and cannon around the centre.
                for (int x = x0 + 1; x <= x1 - 1; x++) {
                    if (free.test(x, z1)) {
                        p.set(x, y, z1, x % 3 == 0 ? Blocks.BARREL.defaultBlockState()
                                : ModBlocks.CRATE.get().defaultBlockState());
                    }
                    if (free.test(x, z1 - 1) && x % 4 == 0) {
                        p.set(x, y, z1 - 1, BlockPlan.facing(Blocks.CHEST, Direction.NORTH));
                    }
                }
                if (free.test(cx, cz)) p.set(cx, y, cz, Blocks.SMITHING_TABLE);
                if (free.test(cx + 1, cz)) p.set(cx + 1, y, cz, BlockPlan.facing(Blocks.GRINDSTONE, Direction.NORTH));
                if (free.test(cx - 2, cz)) {
                    p.set(cx - 2, y, cz, Cannons.CANNON.get().defaultBlockState()
                            .setValue(CannonBlock.FACING, Direction.SOUTH));
                }
                break;
            default: {
                // a carpet from the door to the centre, benches along the side walls
                int step = doorEast ? -1 : 1;
                // A carpet two wide (rows cz − 1 and cz) from the door column up to, not
                // including, cx; it skips the free test, which would reject the cells in front of
                // the door.
                for (int x = doorX; x != cx; x += step) {
                    p.set(x, y, cz - 1, Blocks.BLUE_CARPET);
                    p.set(x, y, cz, Blocks.BLUE_CARPET);
                }
                // Benches every 3 blocks along both side walls, z0 and z1.
                for (int x = x0 + 2; x <= x1 - 2; x += 3) {
                    if (free.test(x, z0)) p.set(x, y, z0, BlockPlan.stairs(Blocks.SPRUCE_STAIRS, Direction.NORTH));
                    if (free.test(x, z1)) p.set(x, y, z1, BlockPlan.stairs(Blocks.SPRUCE_STAIRS, Direction.SOUTH));
                }
                break;
            }
        }
    }
}
