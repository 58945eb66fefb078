package net.cynelix.worldgen;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;

/**
 * Dawn Island: a two-lobed island with the Colubo cone, Foosha Village, a
 * walled kingdom, Dadan's lookout and a treehouse, placed procedurally clear
 * of the Red Line.
 */
public final class DawnIsland {
    // === Geometry (island-local blocks) ======================================
    /** Inner lobe radii. */
    static final double RADIUS_X = 260;
    static final double RADIUS_Z = 205;
    /** Outer lobe: centre offset and radii. */
    static final double LOBE_X = 540;
    static final double LOBE_Z = -90;
    static final double LOBE_RX = 390;
    static final double LOBE_RZ = 270;
    /** Smooth-union blend distance between the lobes. */
    static final double WAIST_BLEND = 250;
    /** Coastline wobble amplitude in blocks. */
    static final double COAST_WOBBLE = 20.0;
    private static final double BEACH = 22;
    private static final double SHELF = 30; // shallow band past the beach
    private static final double BLEND = 40; // shelf -> open ocean
    private static final double SEA_FLOOR = 45;
    private static final double SEA = 63;
    /** Half-size of the square around the centre that the island may touch. */
    public static final int REACH = 1020;
    public static final int FOOSHA_X = -205;
    public static final int FOOSHA_Z = 40;
    public static final int FOOSHA_R = 70;
    public static final int FOOSHA_Y = 66;
    /** Colubo: the volcanic cone's centre, height and spread. */
    static final double COLUBO_X = -20;
    static final double COLUBO_Z = -20;
    static final double COLUBO_HEIGHT = 85;
    static final double COLUBO_SPREAD = 90;
    /** Flattened terminal plateau. */
    public static final double TERMINAL_X = 92;
    public static final double TERMINAL_Z = 22;
    public static final double TERMINAL_R = 50;
    public static final double TERMINAL_Y = 66;
    /** Kingdom oval: centre and semi-axes. */
    public static final double KINGDOM_X = 480;
    public static final double KINGDOM_Z = -20;
    public static final double KINGDOM_A = 320;
    public static final double KINGDOM_B = 240;
    public static final int WALL_THICK = 5;
    /** Local Z of the kingdom wall gate. */
    public static final int GATE_Z = 28;
    /** Local X where the wall's outer oval crosses GATE_Z. */
    public static final int GATE_X = (int) Math.round(KINGDOM_X
            - (KINGDOM_A + WALL_THICK) * Math.sqrt(1 - Math.pow((GATE_Z - KINGDOM_Z) / (KINGDOM_B + WALL_THICK), 2))) + 1;
    /** The palace: centre, terrace radius and rise above the kingdom slope. */
    public static final double PALACE_X = 470;
    public static final double PALACE_Z = -175;
    public static final double PALACE_R = 58;
    public static final double PALACE_RISE = 16;
    /** Secondary bump on the kingdom hill. */
    static final double EDGE_X = 330, EDGE_Z = -40, EDGE_R = 50, EDGE_RISE = 12;
    /** Dadan's lookout, flattened to its natural height. */
    public static final int DADAN_X = -113, DADAN_Z = -137, DADAN_R = 16;
    /** The yard beside Dadan's lookout, flattened to the lookout's height. */
    static final int DADAN_YARD_X = -113, DADAN_YARD_Z = -120,
            DADAN_YARD_R = 14;
    /** How strongly the yard is flattened (1 = fully level). */
    private static final double YARD_EASING = 0.7;
    /** The treehouse hill. */
    public static final int TREEHOUSE_X = 72, TREEHOUSE_Z = -142, TREEHOUSE_R = 8;
    /** Trail polylines as [x, z] waypoints in island-local blocks. */
    public static final int[][][] TRAILS = {
        {{-115, 41}, {-120, -30}, {-121, -75}, {-116, -103}, {-113, -115}},
        {{-100, -120}, {-72, -134}, {-38, -140}, {-5, -132}},
        {{-5, -132}, {35, -120}, {62, -95}, {80, -70}, {88, -48},
            {82, -36}, {88, -26}}
    };

    /**
     * Entries are never removed: one island per layout seed for the life of the process.
     */
    private static final Map<Long, DawnIsland> BY_SEED = new HashMap<>();

    public final int cx, cz;
    /** The layout this island was placed in. */
    public final RedLineLayout layout;

    /** Fixed shape seed: the island's outline and relief are the same in every world. */
    private static final long SHAPE_SEED = -8601769649715320378L;
    private final long seed = SHAPE_SEED;
    /** Natural heights at the lookout and treehouse centres. */
    public final int dadanY;
    public final int treehouseY;

    private DawnIsland(int cx, int cz, long seed, RedLineLayout layout) {
        this.layout = layout;
        this.cx = cx;
        this.cz = cz;
        // naturalHeight reads the seed field, which is already set here because field initialisers
        // run before the constructor body. These heights must exist before landHeight is called.
        this.dadanY = (int) Math.round(naturalHeight(DADAN_X, DADAN_Z));
        this.treehouseY = (int) Math.round(naturalHeight(TREEHOUSE_X, TREEHOUSE_Z));
    }

    /** The island for this layout, placed once per layout seed. */
    public static DawnIsland of(RedLineLayout layout) {
        long seed = layout.seed();
        synchronized (BY_SEED) {
            // Placement runs under the lock, so each layout seed gets exactly one instance even
            // with concurrent callers. HashMap is not thread-safe on its own.
            return BY_SEED.computeIfAbsent(seed, s -> place(s, layout));
        }
    }

    /** The island for this level's layout, or null when there is none or the
     *  layout is TWIN_CAPES. */
    @Nullable
    public static DawnIsland forLevel(ServerLevel level) {
        RedLineLayout layout = RedLineLayout.forLevel(level);
        // TWIN_CAPES has no Dawn Island.
        if (layout == null || layout == RedLineLayout.TWIN_CAPES) {
            return null;
        }
        return layout.dawnIsland();
    }

    private static DawnIsland place(long seed, RedLineLayout layout) {
        // The xor gives placement its own hash stream, separate from other uses of the layout
        // seed.
        long h = mix(seed ^ 0xDA3A1517L);
        // Try points at 25-65 degrees and 2500-7000 blocks out until one is
        // clear of the Red Line.
        for (int attempt = 0; attempt < 200; attempt++) {
            h = mix(h);
            // The low 16 bits give the angle and the next 16 the distance, so both come from one
            // mixed value per attempt. Z is negated, so the island lies at negative Z.
            double angle = Math.toRadians(25 + (h & 0xffff) / 65535.0 * 40);
            double dist = 2500 + ((h >>> 16) & 0xffff) / 65535.0 * 4500;
            int x = (int) (Math.cos(angle) * dist);
            int z = (int) (-Math.sin(angle) * dist);
            if (clearOfRedLine(layout, x, z)) {
                return new DawnIsland(x, z, seed, layout);
            }
        }
        // Used as-is after 200 misses, without a clearance check.
        return new DawnIsland(3500, -3500, seed, layout); // fixed fallback
    }

    private static boolean clearOfRedLine(RedLineLayout layout, int x, int z) {
        // Sampling walls on a 3x3 grid spaced by the margin finds walls near any corner of the
        // island's square, not just near its centre.
        int margin = REACH + 270; // corner reach + standoff
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                RedLineLayout.Wall w =
                        layout.wallNear(x + dx * margin, z + dz * margin);
                if (w != null && w.distanceToFootprint(x, z) < margin) {
                    return false;
                }
            }
        }
        return true;
    }

    public boolean near(int x, int z) {
        return Math.abs(x - cx) < REACH && Math.abs(z - cz) < REACH;
    }

    public BlockPos at(int lx, int y, int lz) {
        return new BlockPos(cx - lx, y, cz + lz);
    }

    // === Local coordinates ===================================================
    public int localX(int x) {
        return cx - x;
    }

    public int localZ(int z) {
        return z - cz;
    }

    // === Geometry core =======================================================
    /**
     * Coastline scale multiplier for a direction: angular harmonics plus
     * noise, scaled down by the lobe radius.
     */
    private double coastScale(double lx, double lz, double radius, int salt) {
        double a = Math.atan2(lz, lx);
        double wob = COAST_WOBBLE * (0.6 * Math.sin(a * 3 + seedPhase(1 + salt))
                + 0.4 * Math.sin(a * 7 + seedPhase(2 + salt))
                + 0.3 * noise(Math.cos(a) * 3, Math.sin(a) * 3, 3 + salt));
        // Dividing by the radius makes the multiplier move the rim by about wob blocks. |wob| is
        // at most 20 * 1.3 = 26, so the outer lobe's far edge (540 + 390 + 26 = 956) stays inside
        // REACH.
        return 1 + wob / radius;
    }

    /**
     * Signed wobbly distance to the coastline: negative = land, positive =
     * ocean. The island is a smooth union of two wobbled ovals.
     */
    double coastDist(double lx, double lz) {
        double s1 = coastScale(lx, lz, RADIUS_X, 0);
        double e1 = Math.sqrt((lx / RADIUS_X) * (lx / RADIUS_X)
                + (lz / RADIUS_Z) * (lz / RADIUS_Z)) / s1;
        double d1 = (e1 - 1) * Math.min(RADIUS_X, RADIUS_Z) * s1;
        double kx = lx - LOBE_X;
        double kz = lz - LOBE_Z;
        double s2 = coastScale(kx, kz, LOBE_RX, 10);
        double e2 = Math.sqrt((kx / LOBE_RX) * (kx / LOBE_RX)
                + (kz / LOBE_RZ) * (kz / LOBE_RZ)) / s2;
        double d2 = (e2 - 1) * Math.min(LOBE_RX, LOBE_RZ) * s2;
        // Smooth min so the lobes join without a crease.
        double h = Math.max(WAIST_BLEND - Math.abs(d1 - d2), 0) / WAIST_BLEND;
        // Polynomial smooth min: where d1 equals d2 the result is WAIST_BLEND / 4 = 62.5 blocks
        // deeper than either lobe, which fills the waist; once the lobes differ by 250 or more it
        // is a plain min.
        return Math.min(d1, d2) - h * h * WAIST_BLEND / 4;
    }

    /** Approximate signed distance to an axis-aligned oval (exact for a
     *  circle): negative inside, 0 on the rim, positive outside. */
    public static double ovalDist(double dx, double dz, double a, double b) {
        double e = Math.sqrt(dx / a * (dx / a) + dz / b * (dz / b));
        if (e < 1e-6) {
            // Guards the division by e below. For a circle of radius r the general formula reduces
            // exactly to d - r.
            return -Math.min(a, b); // dead center: depth = inscribed radius
        }
        double gx = dx / (a * a);
        double gz = dz / (b * b);
        double grad = Math.sqrt(gx * gx + gz * gz) / e;
        // First-order estimate: the oval function's excess over 1 divided by its gradient length.
        return (e - 1) / grad;
    }

    /** Signed distance to the kingdom oval; negative inside. */
    public static double kingdomDist(double lx, double lz) {
        return ovalDist(lx - KINGDOM_X, lz - KINGDOM_Z, KINGDOM_A, KINGDOM_B);
    }

    /** Height of the kingdom hill, palace terrace and side bump. */
    private double kingdomHeight(double lx, double lz) {
        double h = kingdomSlope(lx, lz)
                + 0.6 * noise(lx / 30, lz / 30, 11);
        // Palace terrace: flat, PALACE_RISE above the slope at the palace centre.
        double dp = Math.hypot(lx - PALACE_X, lz - PALACE_Z);
        // 61.2 reaches 3.2 blocks past PALACE_R. The +0.5 makes groundY land exactly on the
        // floored value: a surface of k + 0.5 gives ceil - 1 = k.
        if (dp <= 61.2) {
            h = Math.floor(kingdomSlope(PALACE_X, PALACE_Z) + PALACE_RISE) + 0.5;
        }
        // Side bump, stretched along X.
        double de = Math.hypot((lx - EDGE_X) / 1.3, lz - EDGE_Z);
        double bump = Math.exp(-Math.pow(de / EDGE_R, 2));
        h += EDGE_RISE * bump * (1 + 0.3 * noise(lx / 14, lz / 14, 12))
                + 2.5 * bump * noise(lx / 5, lz / 5, 13);
        return h;
    }

    /** The kingdom's tilted base: from 70 up to 82 across the oval. */
    private static double kingdomSlope(double lx, double lz) {
        double u = (lz - KINGDOM_Z) / KINGDOM_B;
        // u is -1 at the oval's low-Z edge and +1 at its high-Z edge. The slope is 82 for u <=
        // -0.8 and 70 for u >= 0.55, so the hill rises toward negative Z.
        return 70 + 12 * smoothstep((0.55 - u) / 1.35);
    }

    /** Land height: natural relief with the settlement plateaus flattened in. */
    double landHeight(double lx, double lz) {
        double h = naturalHeight(lx, lz);
        h = flatten(h, lx, lz, FOOSHA_X, FOOSHA_Z, FOOSHA_R, FOOSHA_Y, 55);
        h = flatten(h, lx, lz, TERMINAL_X, TERMINAL_Z, TERMINAL_R, TERMINAL_Y, 50);
        // Kingdom: blend onto the kingdom hill near and inside its oval.
        double kd = kingdomDist(lx, lz);
        if (kd < 45) {
            // Full kingdom height up to 9 blocks outside the oval, easing to none at 45, which
            // matches the guard above so there is no step.
            double t = kd <= 9 ? 1 : 1 - smoothstep((kd - 5 - 4) / 36);
            h = Mth.lerp(t, h, kingdomHeight(lx, lz));
        }
        // Dadan's lookout and its yard, at the lookout's natural height.
        h = flatten(h, lx, lz, DADAN_X, DADAN_Z, DADAN_R, dadanY, 22);
        h = flatten(h, lx, lz, DADAN_YARD_X, DADAN_YARD_Z, DADAN_YARD_R,
                dadanY, 22, YARD_EASING);
        // Treehouse hill.
        h = flatten(h, lx, lz, TREEHOUSE_X, TREEHOUSE_Z, TREEHOUSE_R,
                treehouseY, 14);
        return h;
    }

    // === Natural terrain =====================================================
    /**
     * Natural relief: a gently rolling base around 68 with the Colubo cone on
     * top.
     */
    private double naturalHeight(double lx, double lz) {
        double h = 68 + 2.5 * noise(lx / 40, lz / 40, 4) + 1.0 * noise(lx / 12, lz / 12, 5);
        // Colubo: a gaussian cone roughened by noise.
        double d = Math.hypot(lx - COLUBO_X, lz - COLUBO_Z);
        double mountain = COLUBO_HEIGHT * Math.exp(-Math.pow(d / COLUBO_SPREAD, 2));
        mountain *= 1 + 0.18 * noise(lx / 24, lz / 24, 6) + 0.08 * noise(lx / 9, lz / 9, 7);
        return h + mountain;
    }

    /** Pulls h to y within r of (x, z), easing back to h over {@code edge}
     *  blocks beyond. */
    private static double flatten(double h, double lx, double lz,
            double x, double z, double r, double y, double edge) {
        return flatten(h, lx, lz, x, z, r, y, edge, 1.0);
    }

    /** {@code strength} scales how far h is pulled toward y (1 = fully). */
    private static double flatten(double h, double lx, double lz,
            double x, double z, double r, double y, double edge, double strength) {
        double d = Math.hypot(lx - x, lz - z);
        if (d >= r + edge) {
            return h;
        }
        double t = d <= r ? 1 : 1 - smoothstep((d - r) / edge);
        // Inside r the height is pulled fully; by r + edge the pull is zero. With strength 0.7,
        // the yard moves at most 70% of the way to y.
        return Mth.lerp(t * strength, h, y);
    }

    /** Surface height at an island-local point: land inland, beach near the
     *  coast, a sloping shelf offshore. */
    public double surface(double lx, double lz) {
        double coastDist = coastDist(lx, lz);
        double land = landHeight(lx, lz);
        // Inland: plain land height.
        if (coastDist < -BEACH) {
            return land;
        }
        // Beach band: ease from the land down to the beach plane at 64.
        if (coastDist < 0) {
            double t = smoothstep((coastDist + BEACH) / BEACH);
            // At coastDist = -BEACH this gives the land height and at 0 it gives 64, the same
            // value the shelf starts from, so the profile is continuous.
            return Mth.lerp(t, land, SEA + 1);
        }
        // Offshore: shelf sloping down to the sea floor.
        return Mth.lerp(smoothstep(coastDist / SHELF), SEA + 1, SEA_FLOOR);
    }

    /** Y of the top solid block in an island-local column. */
    public int groundY(int lx, int lz) {
        // Samples the column centre. ceil - 1 picks the block whose span holds the surface: 66.3
        // gives 66, but exactly 66.0 gives 65.
        return net.minecraft.util.Mth.ceil(surface(lx + 0.5, lz + 0.5)) - 1;
    }

    /** Blend field: island carve below, open field far from the coast. */
    double density(int x, int y, int z, double base) {
        double lx = cx - x;
        double lz = z - cz;
        double coastDist = coastDist(lx, lz);
        // Beyond SHELF + BLEND = 70 blocks offshore the field is untouched, and surface() is not
        // evaluated.
        if (coastDist > SHELF + BLEND) {
            return base;
        }
        // Positive below the surface. It saturates at 1 four blocks down and at -1 four blocks up.
        double island = Mth.clamp((surface(lx, lz) - y) / 4, -1, 1);
        if (coastDist <= SHELF) {
            return island;
        }
        return Mth.lerp(smoothstep((coastDist - SHELF) / BLEND), island, base);
    }

    /** Whether a world column is in the island's forest: near Colubo, well
     *  inland, and clear of the settlements. */
    public boolean inForest(int x, int z) {
        double lx = cx - x, lz = z - cz;
        // Forest only within 160 blocks of Colubo and at least 28 blocks inland.
        if (Math.hypot(lx - COLUBO_X, lz - COLUBO_Z) > 160) {
            return false;
        }
        if (coastDist(lx, lz) > -28) {
            return false;
        }
        if (Math.hypot(lx - FOOSHA_X, lz - FOOSHA_Z) < FOOSHA_R + 55) {
            return false;
        }
        if (Math.hypot(lx - TERMINAL_X, lz - TERMINAL_Z) < TERMINAL_R + 12) {
            return false;
        }
        if (kingdomDist(lx, lz) < 25) {
            return false; // no forest on the hill's skirt
        }
        if (Math.hypot(lx - DADAN_X, lz - DADAN_Z) < DADAN_R) {
            return false; // the lookout stays treeless
        }
        if (Math.hypot(lx - DADAN_YARD_X, lz - DADAN_YARD_Z) < DADAN_YARD_R - 2) {
            return false; // the yard stays treeless too
        }
        if (Math.hypot(lx - TREEHOUSE_X, lz - TREEHOUSE_Z) < TREEHOUSE_R + 5) {
            return false; // room around the treehouse
        }
        return true;
    }

    /**
     * Whether a tree with the given crown radius may grow at a world column:
     * inland and clear of the settlements by the crown.
     */
    public boolean treesAllowed(int x, int z, double crown, double roots) {
        double lx = cx - x, lz = z - cz;
        if (coastDist(lx, lz) > -20) {
            return false;
        }
        // Crowns may overhang the lookout and yard by 40% of their radius; other sites keep the
        // full crown clear.
        if (Math.hypot(lx - DADAN_X, lz - DADAN_Z) < DADAN_R - 2 + crown * 0.6) {
            return false;
        }
        if (Math.hypot(lx - DADAN_YARD_X, lz - DADAN_YARD_Z) < DADAN_YARD_R - 3 + crown * 0.6) {
            return false;
        }
        if (Math.hypot(lx - TREEHOUSE_X, lz - TREEHOUSE_Z) < TREEHOUSE_R + crown) {
            return false;
        }
        if (Math.hypot(lx - TERMINAL_X, lz - TERMINAL_Z) < TERMINAL_R + 8 + crown) {
            return false;
        }
        if (kingdomDist(lx, lz) < 15 + crown) {
            return false;
        }
        return true;
    }

    /** Distance from (x, z) to the segment a-b. */
    private static double segmentDistance(double x, double z, int[] a, int[] b) {
        double dx = b[0] - a[0];
        double dz = b[1] - a[1];
        double t = Mth.clamp(
                ((x - a[0]) * dx + (z - a[1]) * dz) / (dx * dx + dz * dz), 0, 1);
        return Math.hypot(x - (a[0] + dx * t), z - (a[1] + dz * t));
    }

    /** Whether a world column is near Foosha Village. */
    public boolean nearFoosha(int x, int z) {
        return Math.hypot(cx - x - (double) FOOSHA_X, z - cz - (double) FOOSHA_Z)
                < FOOSHA_R + 60;
    }

    /** Whether a world column is within margin blocks of the coast (negative
     *  margins reach inland). */
    public boolean nearLand(int x, int z, double margin) {
        // Checking the square first skips the coast math for distant columns; outside it the
        // answer is false for any margin.
        return near(x, z) && coastDist(cx - x, z - cz) < margin;
    }

    /** Whether a world column is land, counting a 4-block band past the coast. */
    public boolean onLand(int x, int z) {
        return coastDist(cx - x, z - cz) < 4;
    }

    // === Noise ===============================================================

    /** Decorrelated per-salt phase for the coast harmonics, [0, 2pi). */
    private double seedPhase(int i) {
        return ((mix(seed + i * -7046029254386353131L) & 0xffff) / 65535.0) * Math.PI * 2;
    }

    /** Smooth deterministic 2D noise in [-1..1] (value noise, smoothstep). */
    double noise(double x, double z, int salt) {
        int x0 = Mth.floor(x);
        int z0 = Mth.floor(z);
        double fx = x - x0;
        double fz = z - z0;
        // Smoothstep fade weights, so the noise has no slope break at cell edges.
        double u = fx * fx * (3 - 2 * fx);
        double v = fz * fz * (3 - 2 * fz);
        double a = corner(x0, z0, salt);
        double b = corner(x0 + 1, z0, salt);
        double c = corner(x0, z0 + 1, salt);
        double d = corner(x0 + 1, z0 + 1, salt);
        return Mth.lerp(v, Mth.lerp(u, a, b), Mth.lerp(u, c, d));
    }

    private double corner(int x, int z, int salt) {
        long h = mix(0x88A06013E4FB69C6L
                ^ (long) x * -7046029254386353131L
                ^ (long) z * -4417276706812531889L
                ^ (long) salt * 1609587929392839161L);
        // The low 24 bits are mapped to [0, 1] and then to [-1, 1].
        return ((h & 0xffffffL) / 16777215.0) * 2 - 1;
    }

    static long mix(long z) {
        z = (z ^ (z >>> 33)) * -49064778989728563L;
        z = (z ^ (z >>> 33)) * -4265267296055464877L;
        return z ^ (z >>> 33);
    }

    static double smoothstep(double t) {
        // Clamped first, so callers may pass values outside [0, 1].
        t = Mth.clamp(t, 0, 1);
        return t * t * (3 - 2 * t);
    }
}
