package net.cynelix.worldgen;

import net.minecraft.util.Mth;

/**
 * The Twin Capes coast & seabed shape.
 *
 * Two capes arranged radially around the bay centre at (0, -90), open toward +Z.
 * Each column's land flag and height come from one computation, with a raised flat
 * disc at Lighthouse Point and a separate underwater basin for Laboon.
 * */
public final class TwinCapesShape {
    private TwinCapesShape() {}

    public static final int BAY_X = 0, BAY_Z = -90;

    private static final double INNER = 75;
    private static final double OUTER = 200;
    private static final double MOUTH = Math.toRadians(18);
    private static final double TAPER = Math.toRadians(25);
    private static final double WALL_GAP = 16;
    private static final double WALL_ROUNDING = 14;

    public static final double SEA_SURFACE =63, SEA_FLOOR = 42;
    // Crest height above the sea, rising further toward the sides of the bay.
    private static final double RISE = 40, RISE_TO_WALL = 12;
    private static final double CLIFF = 3.0,BEACH = 14;
    public static final double BLEND_START = 230, BLEND_END = 280;

    // Lighthouse Point: a flat raised disc on the otherwise radial shape
    public static final int LIGHTHOUSE_X = -84, LIGHTHOUSE_Z = 3, LIGHTHOUSE_Y = 109;
    private static final double LIGHTHOUSE_FLAT = 30, LIGHTHOUSE_BLEND = 38;

    // Laboon's Basin: a smooth elliptical underwater basin
    public static final double LABOON_X = -25, LABOON_Z = 130;
    public static final double LABOON_HALF_WIDTH = 42,LABOON_HALF_LENGTH = 92;
    public static final double LABOON_FLOOR = 34;
    private static final double LABOON_EASE = 0.4;

    public static double laboonBasin(int  x, int z) {
        double nx = (x - LABOON_X) /LABOON_HALF_WIDTH;
        double nz = (z - LABOON_Z) /LABOON_HALF_LENGTH;
        double n  = Math.sqrt(nx * nx + nz * nz);
        // 1 inside the ellipse, falling to 0 at 1.4 times its radii. Example: n = 1.2 gives 0.5.
        return 1.0 - smoothstep((n - 1.0) /LABOON_EASE);
    }

    /** Noise source supplied by the caller. */
    public interface Noise {
        double get(double x,double y, double z);
    }

    public record Column(boolean land, double height, double distance) {}

    public static double distanceFromBay(int x, int z) {
        double dx = x - BAY_X, dz = z - BAY_Z;
        return Math.sqrt(dx * dx + dz * dz);
    }
    public static Column at(int x, int z, Noise noise) {
        double dx = x - BAY_X, dz = z - BAY_Z;
        double r = Math.sqrt(dx * dx + dz * dz);
        // |dx| mirrors the two capes across x = 0; theta runs from 0 at the mouth to π.
        double theta = Math.atan2(Math.abs(dx), dz); // 0 straight toward +Z, the bay mouth
        // The sign of side makes each cape draw its own noise, so the capes differ.
        double side = dx > 0 ? 50 : -50; // one noise plane per cape
        double inner = INNER + 5 * noise.get(theta * 40, 300, side);
        double outer = OUTER + 10 * noise.get(theta *40, 400, side);
        // Zero within MOUTH (18°) of the mouth axis, reaching 1 at 43°. Also zero unless dz > 16,
        // full from dz = 30.
        double width = smoothstep((theta-MOUTH)/TAPER) * smoothstep((dz - WALL_GAP) / WALL_ROUNDING);
        // outer shrinks onto inner as width drops, so each cape tapers to a point.
        outer = inner + (outer - inner) *width;
        boolean land = width > 0 && r >= inner && r <= outer;
        double height;
        if (land) {
            double half = (outer - inner) / 2.0;
            // 1 along the spine dropping to 0 at the walls, plateau just inside the faces
            double core = 1.0 - Math.abs(r - (inner + half)) / Math.max(half,  1.0);
            // 40 on the mouth axis, rising to 52 at 90°; e.g. 45° gives 46.
            double rise = RISE + RISE_TO_WALL * Mth.clamp(theta / (Math.PI / 2), 0.0, 1.0);
            height = SEA_SURFACE + rise * smoothstep(core * 3.0) * smoothstep(width * 2.0) + 2.0 * noise.get(x * 2.0, 0.0, z * 2.0);
        } else {
            // Distance to the nearer wall, or to the bay centre where there is no cape. The depth
            // reaches SEA_FLOOR 14 blocks out.
            double edge = width > 0 ? Math.min(Math.abs(r - inner), Math.abs(r - outer)) : r;
            height = Mth.lerp(smoothstep(edge / BEACH), SEA_SURFACE, SEA_FLOOR);
        }
        double ld = Math.hypot(x - LIGHTHOUSE_X, z - LIGHTHOUSE_Z);
        if (ld < LIGHTHOUSE_BLEND) {
           // Flat at LIGHTHOUSE_Y within 30 blocks, blending back to the cape height by 38.
           height = Mth.lerp(smoothstep((ld - LIGHTHOUSE_FLAT) / (LIGHTHOUSE_BLEND - LIGHTHOUSE_FLAT)), LIGHTHOUSE_Y, height);
            // Only the flat disc is forced to land; the blend ring keeps the cape's flag.
            land |= ld < LIGHTHOUSE_FLAT;
        }
        return new Column(land, height, r);
        
    }
    static double smoothstep(double t) {
        t = Mth.clamp(t,0.0,1.0);
        return t * t *(3.0 - 2.0 * t);
    }
}
