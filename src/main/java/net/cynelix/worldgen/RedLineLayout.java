package net.cynelix.worldgen;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.DensityFunction;
import net.minecraft.world.level.levelgen.synth.NormalNoise;
import net.cynelix.RedLineEvents;

import org.jetbrains.annotations.Nullable;

/**
 * Layout of the Red Line: at most one wall per grid cell, the canal route
 * across each wall, and the rock test that shapes the wall's terrain.
 */
public final class RedLineLayout {

    // --- Footprint ----------------------------------------------------------

    /** Grid pitch; each cell holds at most one wall. */
    public static final int CELL = 6000;
    /** Inset from the cell edge, so a 480×140 footprint never straddles its neighbour. */
    private static final int CELL_MARGIN = 600;
    /** No wall centre lies closer than this to the world origin. */
    private static final double MIN_ORIGIN_DIST = 1500.0;

    /**
     * Footprint is 480 blocks along v and 140 across u; CELL_MARGIN of 600 exceeds HALF_LEN, so a
     * centre placed inside the margin keeps the whole footprint inside its own cell.
     */
    public static final int HALF_LEN = 240;
    public static final int HALF_THICK = 70;

    public static final int SEA_Y = 63;
    /** Rampart top at the footprint's long edges. */
    public static final int EDGE_Y = 245;
    /** Rampart top at the centre line. */
    public static final int PEAK_Y = 300;
    /** Canal floor at the crest. */
    public static final int PEAK_FLOOR = 285;

    /** Half-width of the canal. */
    public static final int CANAL_HALF = 7;
    /** Depth of the gorge floor below the rampart top. */
    public static final int CANAL_GORGE = 12;
    /** Flat strip beside the canal before the bank slope begins. */
    private static final int CANAL_WALL = 3;
    /** Maximum noise inset of the footprint's outer faces. */
    private static final double MAX_INSET = 8.0;
    /** Bank width beside the canal. */
    private static final int BANK = 7;
    /** Opening half-width of the v=0 valley. */
    private static final int VALLEY_HALF = 20;
    /** Parapet along the outer bank: base height, sine rise and noise roughness. */
    private static final double PARAPET_BASE = 6.0;
    /**
     * The parapet sine runs from 0.1π to 0.95π across the bank, so it starts partway up, peaks
     * near the middle and ends low rather than at zero.
     */
    private static final double PARAPET_RISE = 14.0;
    private static final double PARAPET_ROUGH = 4.0;
    /** Cap on the noise added to the rampart top. */
    private static final double MAX_CRAG = 18.0;

    // --- Calm Belt: canal parameters ----------------------------------------

    public static final int CLEAR_ZONE = 150;
    /** v of the canal's far turn. */
    private static final int TURN_V = 210;
    /** u of the lower canal leg. */
    private static final int LOWER_U = 52;
    /** u of the upper canal leg. */
    private static final int UPPER_U = 20;
    /** u where the gorge leg begins. */
    private static final int POOL_U = -8;

    /** A canal leg: from (v0,u0) to (v1,u1), axis-aligned. */
    public record Segment(int v0, int u0, int v1, int u1, double floor0, double floor1,
                          boolean rising, boolean gorge) {
        /**
         * Legs are axis-aligned, so exactly one of dv and du is −1 or +1 and the other is 0.
         */
        int dv() { return Integer.signum(v1 - v0); }
        int du() { return Integer.signum(u1 - u0); }
    }

    /** Flat run at each end of a leg before its floor starts to slope. */
    private static final int CORNER = 9;

    /** The canal route in wall space, from the sea-level entry over the crest and down the gorge. */
    public static final List<Segment> CANAL = List.of(
            new Segment(0, 70, 0, LOWER_U, 61, 61, false, false), // entry
            new Segment(0, LOWER_U, TURN_V, LOWER_U, 61, 160, true, false), // lower leg
            new Segment(TURN_V, LOWER_U, TURN_V, UPPER_U, 160, 170, true, false), // far turn
            new Segment(TURN_V, UPPER_U, 0, UPPER_U, 170, 283, true, false), // upper leg
            new Segment(0, UPPER_U, 0, 0, 283, PEAK_FLOOR, true, false), // climb to the crest
            new Segment(0, 0, 0, POOL_U, PEAK_FLOOR, PEAK_FLOOR, false, false),  // crest
            new Segment(0, POOL_U, 0, -70, PEAK_FLOOR, PEAK_FLOOR, false, true)); // gorge down the far side

    /** First canal leg, at sea level. */
    public static final Segment ENTRY = CANAL.get(0);

    /** Noise whose values seed the per-world layout. */
    public static final ResourceKey<NormalNoise.NoiseParameters> SEED_NOISE = ResourceKey.create(
            Registries.NOISE,
            ResourceLocation.fromNamespaceAndPath("onepiece", "red_line_seed"));

    // --- World seed ---------------------------------------------------------

    private final long seed;
    /**
     * Volatile so other threads see a fully built instance; two threads racing may each build one,
     * and each returns the instance it built.
     */
    private volatile DawnIsland dawnIsland;
    private volatile ShellsTown shellsTown;
    /** Pre-placed wall (the capes); null = grid placement. */
    @Nullable
    private final Wall fixedWall;

    /** Built lazily on first use. */
    public DawnIsland dawnIsland() {
        // Read once into a local so the null test and the return see the same value.
        DawnIsland island = dawnIsland;
        if (island == null) dawnIsland = island = DawnIsland.of(this);
        return island;
    }

    public ShellsTown shellsTown() {
        ShellsTown town = shellsTown;
        if (town == null) shellsTown = town = ShellsTown.of(this);
        return town;
    }

    public RedLineLayout(long seed) {
        this(seed, null);
    }

    private RedLineLayout(long seed, @Nullable Wall fixedWall) {
        this.seed = seed;
        this.fixedWall = fixedWall;
    }

    public long seed() {
        return seed;
    }

    // The Twin Capes: a single fixed wall used in the Grand Line dimension.
    public static final Wall TWIN_CAPES_WALL = new Wall(0, -160, true, -1);

    /**
     * Seed 0 is never used for placement here, because fixedWall short-circuits wallInCell and
     * wallNear.
     */
    public static final RedLineLayout TWIN_CAPES = new RedLineLayout(0L, TWIN_CAPES_WALL);

    /**
     * Weak keys let an unloaded level's layout be collected; the map is not thread-safe, hence the
     * lock in forLevel.
     */
    private static final Map<ServerLevel, RedLineLayout> BY_LEVEL = new WeakHashMap<>();

    /** Single-entry cache keyed on the noise instance. */
    private record Cached(NormalNoise noise, RedLineLayout layout) {}

    /**
     * Noise and layout sit in one record, so a reader always gets a matching pair from a single
     * volatile read.
     */
    private static volatile Cached last;

    public static RedLineLayout cached(NormalNoise noise) {
        Cached entry = last;
        // Identity comparison: an equal but distinct noise instance rebuilds the layout.
        if (entry != null && entry.noise() == noise) return entry.layout();
        RedLineLayout layout = fromNoise(noise);
        last = new Cached(noise, layout);
        return layout;
    }

    /**
     * Deterministic: the same noise values always give the same seed, so every caller for one
     * world agrees on the layout.
     */
    public static RedLineLayout fromNoise(NormalNoise noise) {
        // Two fixed probes of the noise, mixed into one seed.
        long bits = Double.doubleToLongBits(noise.getValue(1234.567, 0.0, -987.654));
        long rest = Double.doubleToLongBits(noise.getValue(-4321.123, 0.0, 555.555));
        return new RedLineLayout(mix(bits * 31 + rest));
    }

    /** Layout for a level, or null where no Red Line generates: the fixed capes wall
     *  in the Grand Line, a seeded layout in an overworld using {@link BluesBiomeSource}. */
    @Nullable
    public static RedLineLayout forLevel(ServerLevel level) {
        // The Grand Line test comes first because that dimension is not the overworld.
        if (level.dimension() == RedLineEvents.GRAND_LINE) return TWIN_CAPES;
        if (level.dimension() != Level.OVERWORLD) return null;
        if (!(level.getChunkSource().getGenerator().getBiomeSource() instanceof BluesBiomeSource)) return null;
        synchronized (BY_LEVEL) {
            return BY_LEVEL.computeIfAbsent(level,
                    l -> fromNoise(l.getChunkSource().randomState().getOrCreateNoise(SEED_NOISE)));
        }
    }

    /** MurmurHash3 64-bit finalizer: full avalanche, so adjacent cells share no decisions. */
    private static long mix(long z) {
        z = (z ^ (z >>> 33)) * 0xFF51AFD7ED558CCDL;
        z = (z ^ (z >>> 33)) * 0xC4CEB9FE1A85EC53L;
        return z ^ (z >>> 33);
    }

    /** The wall of a grid cell, or null if the cell has none. */
    @Nullable
    public Wall wallInCell(int cellX, int cellZ) {
        if (fixedWall != null) {
            boolean here = Math.floorDiv(fixedWall.cx(), CELL) == cellX && Math.floorDiv(fixedWall.cz(), CELL) == cellZ;
            return here ? fixedWall : null;
        }
        // Multiplying cellX before adding cellZ keeps cells (a, b) and (b, a) apart; the world
        // seed is mixed in afterwards, so each world gets its own layout.
        long h = mix(seed ^ mix(cellX * 0x9E3779B97F4A7C15L + cellZ));
        // span = 4800, so in cell 1 the centre lies in 6600..11399.
        int span = CELL - 2 * CELL_MARGIN;
        int cx = cellX * CELL + CELL_MARGIN + (int) Math.floorMod(h, (long) span);
        // Each draw re-mixes h, so cx, cz and orientation come from independent bits.
        h = mix(h);
        int cz = cellZ * CELL + CELL_MARGIN + (int) Math.floorMod(h, (long) span);
        h = mix(h);
        // Squares are taken in double so large coordinates cannot overflow int.
        if (Math.sqrt((double) cx * cx + (double) cz * cz) < MIN_ORIGIN_DIST) return null;
        boolean alongX = (h & 1L) == 0L;
        // The canal side faces back towards the origin.
        int across = alongX ? cz : cx;
        // Example: wall along X at cz = 9000 gives canalSign −1, so positive u points to smaller
        // z, towards the origin. across = 0 gives +1.
        int canalSign = across > 0 ? -1 : 1;
        return new Wall(cx, cz, alongX, canalSign);
    }

    /** The wall of the cell containing (x, z), or the fixed wall if there is one. */
    @Nullable
    public Wall wallNear(int x, int z) {
        // Unlike wallInCell, the fixed wall is returned for every point, in any cell.
        if (fixedWall != null) return fixedWall;
        // floorDiv maps x = −1 to cell −1, not cell 0.
        return wallInCell(Math.floorDiv(x, CELL), Math.floorDiv(z, CELL));
    }

    // --- Walls --------------------------------------------------------------

    /**
     * One wall, centred on (cx, cz). v runs along its length, u across it.
     *
     * @param canalSign −1 or +1: flips u so the canal route lies on the chosen side.
     */
    public record Wall(int cx, int cz, boolean alongX, int canalSign) {

        /** Along the wall, blocks from the centre. |v| ≤ {@link #HALF_LEN} is inside the footprint. */
        public int v(int x, int z) {
            return alongX ? x - cx : z - cz;
        }

        /** Across the wall, blocks from the centre line, signed by {@code canalSign}. */
        public int u(int x, int z) {
            return (alongX ? z - cz : x - cx) * canalSign;
        }

        /** Continuous variants. */
        public double v(double x, double z) {
            return alongX ? x - cx : z - cz;
        }

        public double u(double x, double z) {
            return (alongX ? z - cz : x - cx) * canalSign;
        }

        /**
         * canalSign is ±1 and so its own inverse: worldX/worldZ undo v/u.
         */
        public int worldX(int v, int u) {
            return alongX ? cx + v : cx + u * canalSign;
        }

        public int worldZ(int v, int u) {
            return alongX ? cz + u * canalSign : cz + v;
        }

        /** Horizontal distance from a point to this footprint (0 if inside). */
        public double distanceToFootprint(double x, double z) {
            double dv = Math.max(Math.abs(v(x, z)) - HALF_LEN, 0.0);
            double du = Math.max(Math.abs(u(x, z)) - HALF_THICK, 0.0);
            return Math.sqrt(dv * dv + du * du);
        }

        public boolean inFootprint(int x, int z, int margin) {
            return Math.abs(v(x, z)) <= HALF_LEN + margin && Math.abs(u(x, z)) <= HALF_THICK + margin;
        }

        /**
         * World direction for a step of {@code dv} along v or, if that is zero,
         * {@code du} across u.
         */
        public Direction direction(int dv, int du) {
            if (dv != 0) {
                if (alongX) return dv > 0 ? Direction.EAST : Direction.WEST;
                return dv > 0 ? Direction.SOUTH : Direction.NORTH;
            }
            int sign = du * canalSign;
            if (alongX) return sign > 0 ? Direction.SOUTH : Direction.NORTH;
            return sign > 0 ? Direction.EAST : Direction.WEST;
        }

        /** Direction the water flows along a canal leg. */
        public Direction flow(Segment segment) {
            return direction(segment.dv(), segment.du());
        }

        // --- The basins --------------------------------------------------------

        /** Floor of the lower canal leg at v. */
        private static double lowerFloor(int v) {
            // Relies on CANAL's order: index 1 is the lower leg, index 3 the upper.
            return canalFloorOf(CANAL.get(1), v);
        }

        /** Floor of the upper canal leg at v. */
        private static double upperFloor(int v) {
            return canalFloorOf(CANAL.get(3), v);
        }

        /** Floor of a leg running along v, at the given v. */
        private static double canalFloorOf(Segment segment, int v) {
            // Precondition: the leg runs along v (dv ≠ 0). Multiplying by dv handles legs that run
            // backwards: upper leg 210→0 at v = 105 gives t = 0.5.
            double t = Mth.clamp((v - segment.v0()) * (double) segment.dv()
                    / Math.abs(segment.v1() - segment.v0()), 0, 1);
            // For that leg len = 210, plateaued(0.5) = (105 − 9)/192 = 0.5, floor = lerp(0.5, 170,
            // 283) = 226.5.
            return Mth.lerp(RedLineLayout.plateaued(t, Math.abs(segment.v1() - segment.v0())),
                    segment.floor0(), segment.floor1());
        }

        /** Rampart top across the wall: {@link #EDGE_Y} at the edges, {@link #PEAK_Y} at the centre line. */
        public static double top(int u) {
            // u = 0 gives 300, u = ±70 gives 245, u = 35 gives 245 + 55 × 0.75 = 286.25.
            double t = u / (double) HALF_THICK;
            return EDGE_Y + (PEAK_Y - EDGE_Y) * (1 - t * t);
        }

        /** Top of the canal floor at the far end of the gorge. */
        public static int lipY() {
            // At u = −70 the gorge floor is top(−70) − 12 = 233.
            return (int) Math.ceil(RedLineLayout.canalAt(0, -HALF_THICK).floor());
        }

        // --- The rock ----------------------------------------------------------

        /**
         * Rock test for a block of this wall: 1 rock, 0 open, −1 inside the canal
         * channel above its floor. {@code rock} roughens the surfaces when given.
         */
        public int solidity(int x, int y, int z, @Nullable DensityFunction.NoiseHolder rock) {
            int v = v(x, z);
            int u = u(x, z);
            int av = Math.abs(v);
            // Outside the footprint every block is open.
            if (av > HALF_LEN || Math.abs(u) > HALF_THICK) return 0;

            // Every y of one column asks for the same (v, u), so the per-thread cache in canalAt
            // answers after the first call.
            CanalPoint canal = canalAt(v, u);

            // The channel: rock below the floor, kept clear above.
            if (canal.distance() <= CANAL_HALF) {
                return (y >= canal.floor() ? -1 : 1);
            }

            // Outer bank beside the lower leg: a parapet with a sine profile.
            int bankReach = 10;
            // Covers u 60..70 from v −10 to 220; t reaches 1 at u = 70, the footprint edge.
            if (u > LOWER_U + 7 && v >= -bankReach && v <= TURN_V + bankReach) {
                double t = (u - (LOWER_U + 7)) / 11.0;
                double top = lowerFloor(v) + 6.0 + PARAPET_RISE * Math.sin(Math.PI * (0.1 + 0.85 * t));
                if (rock != null) top += PARAPET_ROUGH * Math.max(0.0, rock.getValue(x * 2.0, 555.0, z * 2.0));
                return y < top ? 1 : 0;
            }
            // Covers u 31..41 and v 0..210, the ground strictly between the two legs' banks.
            if (u < LOWER_U - bankReach && u > UPPER_U + bankReach && v >= 0 && v <= TURN_V) {
                // Ground between the lower and upper legs, ramping from one floor to the other;
                // noise is strongest midway and fades to nothing at both edges.
                double low = lowerFloor(v) + 7.0;
                double high = upperFloor(v) + 7.0;
                // u = 41 gives about 0.08 (lower side), u = 31 about 0.92 (upper side); the dome
                // factor peaks at 1 at u = 36.
                double northness = (LOWER_U - bankReach - u) / (double) (LOWER_U - bankReach - (UPPER_U + bankReach));
                double top = Mth.lerp(smoothstep(northness), low, high);
                if (rock != null) {
                    double dome = Math.min(northness, 1 - northness) * 2.0;
                    top += dome * PARAPET_BASE * rock.getValue(x * 1.5, y * 0.5, z * 1.5);
                }
                return y < top ? 1 : 0;
            }

            // Elsewhere the banks slope from the canal up to the rampart top; noise only
            // applies away from the water.
            double slope = smoothstep((canal.distance() - CANAL_HALF - 3) / 10.0);
            double top = Mth.lerp(slope, canal.floor() + CANAL_HALF, top(u));
            if (rock != null && slope > 0) {
                // Noise pulls the outer faces inward and raises crags on the top.
                double inset = slope * Mth.clamp((rock.getValue(x, y * 1.6, z) + 0.15) * 9.0, 0, MAX_INSET);
                // Returns open even below top, so the inset cuts into the outer faces rather than
                // lowering them.
                if (Math.abs(u) > HALF_THICK - inset || av > HALF_LEN - inset) return 0;
                // Only positive noise raises crags, by at most 18 blocks.
                top += slope * Mth.clamp(rock.getValue(x * 1.5, 777.0, z * 1.5) * 30.0, 0, MAX_CRAG);
            }
            return y < top ? 1 : 0;
        }
    }

    private static double smoothstep(double t) {
        t = Mth.clamp(t, 0.0, 1.0);
        // Example: 0.25 gives 0.15625, 0.5 gives 0.5.
        return t * t * (3 - 2 * t);
    }

    /** Remaps t so the first and last {@link #CORNER} blocks of a leg stay flat. */
    private static double plateaued(double t, double len) {
        // Legs of 18 blocks or less get no flat run and slope linearly. For len 210 the first 9
        // blocks map to 0 and the last 9 to 1.
        if (len <= 2 * CORNER) return t;
        return Mth.clamp((t * len - CORNER) / (len - 2 * CORNER), 0, 1);
    }

    // --- Calm Belt geometry --------------------------------------------------

    /** Nearest canal leg to a point, the position along it, the distance to it
     *  and the floor height there. */
    public record CanalPoint(Segment segment, double t, double distance, double floor) {}

    /**
     * One-element arrays let the cached value be replaced without resetting the ThreadLocal.
     */
    private static final ThreadLocal<CanalPoint[]> LAST =
            ThreadLocal.withInitial(() -> new CanalPoint[1]);
    private static final ThreadLocal<long[]> LAST_KEY =
            ThreadLocal.withInitial(() -> new long[] {Long.MIN_VALUE});

    /**
     * The nearest point of the canal centreline to (v, u) in wall space.
     * The last result is cached per thread, so repeated queries for one
     * column are cheap and threads never share cache state.
     */
    public static CanalPoint canalAt(int v, int u) {
        // v fills the high 32 bits; masking u stops a negative u from sign-extending over v.
        long key = ((long) v << 32) ^ (u & 0xFFFFFFFFL);
        long[] lastKey = LAST_KEY.get();
        CanalPoint[] last = LAST.get();
        if (lastKey[0] == key) return last[0];
        CanalPoint point = computeCanalAt(v, u);
        lastKey[0] = key;
        last[0] = point;
        return point;
    }

    private static CanalPoint computeCanalAt(int v, int u) {
        CanalPoint best = null;
        for (Segment segment : CANAL) {
            // Legs are axis-aligned, so this sum is the true length: entry 18, far turn 32, gorge
            // 62.
            double length = Math.abs(segment.v1 - segment.v0) + Math.abs(segment.u1 - segment.u0);
            double along = (v - segment.v0) * segment.dv() + (u - segment.u0) * segment.du();
            double t = Mth.clamp(along / length, 0, 1);
            double pv = segment.v0 + (segment.v1 - segment.v0) * t;
            double pu = segment.u0 + (segment.u1 - segment.u0) * t;
            // The negated test also skips a NaN distance. On a tie, such as a shared corner, the
            // later, downstream leg's floor is used.
            double distance = Math.sqrt((v - pv) * (v - pv) + (u - pu) * (u - pu));
            // On a tie the later leg wins.
            if (best != null && !(distance <= best.distance)) continue;
            // Gorge legs sit a fixed depth below the rampart top, capped at the crest floor.
            double floor = segment.gorge()
                    ? Math.min(PEAK_FLOOR, Wall.top((int) Math.round(pu)) - CANAL_GORGE)
                    : Mth.lerp(plateaued(t, length), segment.floor0(), segment.floor1());
            best = new CanalPoint(segment, t, distance, floor);
        }
        // CANAL is non-empty, so best is never null.
        return best;
    }
}
