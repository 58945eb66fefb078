package net.cynelix.worldgen;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;

/**
 * Shells Town: a town island placed once per layout seed away from Dawn Island.
 * All geometry is written in town-local coordinates around the centre (cx, cz);
 * {@link #at} translates local positions to world positions.
 */
public final class ShellsTown {




    /** Half-size (blocks) of the square around the centre that counts as near the town. */
    public static final int REACH = 324;

    // town-local coast shape and sea levels
    static final double RADIUS_X = 240, RADIUS_Z = 205, COAST_WOBBLE  = 12;
    private static final double SHELF = 22, BLEND  = 40;
    private static final double SEA_FLOOR = 46, SEA = 63;

    public static final int ROWS = 11;
    public static final int ROW_D = 16;
    public static final int ROW_RISE = 3;
    public static final int ROW0_Z     = 166;
    public static final int ROW0_Y = 71;
    public static final int TX0 = -10;
    public static final int TX1= 210;
    public static final int MAIN_X= 40;
    public static final int TOWN_Y = 71;
    public static final int HARBOUR_Y = 65;
    public static final int QUAY_Z  = 186;
    public static final int HX0 = 30;
    public static final int HX1 = 205;
    public static final int BASE_Y = 104;
    public static final int BX0 = -150;
    public static final int BX1 = 72;
    public static final int BZ0 = -140;
    public static final int BZ1 = -10;
    public static final int PLAZA_Y = 94;
    public static final int PX0 = -70;
    public static final int PX1 = -12;
    public static final int PZ0 = 7;
    public static final int PZ1 = 38;

    public static final int[][] GROUNDS = {{-210, -153, -125, -8, 104}};
    public static final int TX0_FRONT = -100;
    public static final int FRONT_ROWS = 7; 

    // -- Geometry helpers --

    public static int rowSouth(int k) { return ROW0_Z - k * ROW_D; }
    /**
     * Floor of row k rises ROW_RISE per row, e.g. row 10 sits at 71 + 30 = 101.
     */
    public static int rowY(int k) { return ROW0_Y + k * ROW_RISE; }
    /**
     * Rows 0..FRONT_ROWS-1 start further west at TX0_FRONT (-100); the rest start at TX0 (-10).
     */
    public static int townX0(int k) { return (k >= 0 && k < FRONT_ROWS) ? TX0_FRONT : TX0; }

    public static final int[] ALLEY_X = {95, 150, 190};  

    /**
     * The main street is 7 blocks wide (MAIN_X ± 3); each alley is 3 wide.
     */
    public static boolean isStreet(int x) {
        if (Math.abs(x - MAIN_X) <= 3) return true;
        for (int a : ALLEY_X) if (Math.abs(x - a) <= 1) return true;
        return false;
    }

    /** Offset (0, 2 or 4 blocks) of a row's south edge, from (k + 2 * crossings) mod 3,
     *  where crossings counts the main street and alleys west of x. Zero on streets and
     *  for rows outside 2..ROWS-1.
     *   */
    public static int jog(int k, int x) {
        // Rows 0 and 1, rows past ROWS-1 and street columns never jog, so streets keep straight
        // edges.
        if (k <= 1 || k >= ROWS || isStreet(x)) return 0;
        int crossings = x > MAIN_X ? 1 : 0;
        for (int a : ALLEY_X) if (x > a) crossings++;
        // Example: k = 2, x = 60 gives crossings = 1 and an offset of 2 * ((2 + 2) mod 3) = 2.
        return 2 * Math.floorMod(k + 2 * crossings, 3);
    }

    /** Jogged south edge of a town row at block column x. */
    public static int south(int k, int x) { return ROW0_Z - k * ROW_D + jog(k, x); }

    /**
     Row containing
     block (x, z), or -1 south of the first row. Assumes k+1 is the row behind row k.
     */
    public static int rowAt(int x,  int z) {
        // Row k holds z in (south(k+1,x), south(k,x)]; the rows are scanned front to back, so the
        // first match is the row.
        if (z > ROW0_Z) return -1;
        for (int k = 0; k < ROWS; k++) {
            if (z > south(k + 1, x)) return k;
        }
        return ROWS; // past the last row: the cliff; geometry treats as hill
    }

    private ShellsTown(int cx, int cz) {
        this.cx = cx;
        this.cz = cz;
    }
    /**
     * One town per layout seed. The HashMap is only touched under its own lock.
     */
    private static final Map<Long,ShellsTown> BY_SEED = new HashMap<>();
    private static final long SHAPE_SEED = 0x5e1157044L;
    public final int cx;
    public final int cz;

    /** The town for this layout, placed once per layout seed. */
    public static ShellsTown of(RedLineLayout layout) {
        synchronized (BY_SEED) {
            // Every later call with the same seed returns this same instance.
            return BY_SEED.computeIfAbsent(layout.seed(), s -> place(s, layout));
        }
    }

    @Nullable
    public static ShellsTown forLevel(ServerLevel level) {
        RedLineLayout layout = RedLineLayout.forLevel(level);
        // Null for levels without a layout and for the TWIN_CAPES layout.
        return (layout  == null || layout == RedLineLayout.TWIN_CAPES)? null:layout.shellsTown();
    }



    private static ShellsTown  place(long layoutSeed,RedLineLayout layout)
    {
        DawnIsland dawn = layout.dawnIsland();
        // Bearing of Dawn Island from the world origin; candidates fan out within ±70° of it.
        double out = Math.atan2(dawn.cz,dawn.cx);
        long h = DawnIsland.mix(layoutSeed ^ 0x5e115000L);
        for(int attempt = 0; attempt <300 ; attempt++)
        {
            h = DawnIsland.mix(h);
            // The low 16 bits pick the angle and the next 16 the distance (1700..2600 blocks from
            // Dawn Island).
            double angle = out+Math.toRadians(-70+((h & 0xffffL) /65535.0) * 140);
            double dist = 1700+((h>>>16)&0xffffL) /65535.0 * 900;
            int x =(int) (dawn.cx + Math.cos(angle)*dist);
            int z =(int) (dawn.cz + Math.sin(angle)*dist);
            // Candidates must lie at x >= 600 and z <= -600 in world coordinates.
            if(x<600 || z > -600) continue;
            if(Math.hypot(x -dawn.cx, z -dawn.cz)<1644) continue;
            if(clear(layout,x,z)) return new ShellsTown(x,z);
            
        }
        // Reached after 300 rejected candidates; this position is used without the clear check.
        return new ShellsTown(dawn.cx+2200,dawn.cz-400);
    }

    private static boolean clear(RedLineLayout layout, int x, int z)
    {
        // Samples a 13 x 13 grid, 100 blocks apart, spanning offsets -624..576 on each axis.
        for (int dx = -624; dx <=624;dx+=100)
        {
            for (int dz = -624; dz <=624;dz+=100)
            {
                if(layout.wallNear(x+dx,z+dz)!=null) return false;
            }
        }
        return true;
    }
    

    /** Within ShellsTown's reach of absolute (x,z)? Cheap, allocation-free prefilter. */
    public boolean near(int x, int z) {
        // Strict bounds, so the accepted square is 2 * REACH - 1 blocks wide.
        return Math.abs(x - cx) < REACH && Math.abs(z - cz) < REACH;
    }

    /** Absolute world position of ShellsTown-local (lx, y, lz). */
    public BlockPos at(int lx, int y, int lz) {
        return new BlockPos(cx + lx, y, cz + lz);
    }

    // -- Terrain (ShellsTown-local coordinates) --

    double coastDist(double lx,  double lz) {
        double angle = Math.atan2(lz, lx);
        // With noise in [-1,1] the wobble stays within ±15 blocks, which scales both radii by
        // about ±6%.
        double wob = COAST_WOBBLE * (0.60 * Math.sin(angle * 3 + 1.3) + 0.40 * Math.sin(angle * 5 + 4.1) +0.25 * noise(Math.cos(angle) * 3, Math.sin(angle) * 3, 1));
        double s = 1+wob / RADIUS_X;
        double sx = Math.abs(lx) / (RADIUS_X*s), sz = Math.abs(lz) / (RADIUS_Z*s);
        // rounded square (superellipse of exponent 4)
        double square = (Math.pow(sx * sx * sx * sx + sz * sz * sz * sz, 0.25) - 1) * RADIUS_Z * s;
        if (lz < 126.0) return square;
        double hc = (HX0 + HX1)/2.0;
        double hh = (HX1 - HX0)/2.0;
        // along the harbour the coast bends onto the straight quay line
        double t = smoothstep((hh + SHELF - Math.abs(lx - hc))/SHELF)
             *smoothstep((lz - 126.0)/20.0);
        return Mth.lerp(t, square, lz - QUAY_Z);
    }

    private static boolean roughlyIn(int x, int z, int x0, int x1, int z0, int z1, int salt) {
        int d = Math.max(Math.max(x0 - x, x - x1), Math.max(z0 - z, z - z1));
        // d is the signed distance outside the rectangle; noise moves each edge by up to ±2.5
        // blocks.
        return d <=2.5 * noise(x / 7.0, z / 7.0,salt);
    }

    /** Index of the ShellsTown-local GROUND plateau at (x,z), or -1. */
    public static int groundAt(int x,  int z) {
        for (int i = 0; i < GROUNDS.length; i++) {
            int[]g = GROUNDS[i];
            // The first matching plateau wins. Each plateau gets its own salt so their edges
            // differ.
            if (roughlyIn(x,z,g[0],g[1],g[2],g[3],0xb + i)) return i;
        }
        return -1;
    }

    /**
     * Later steps override earlier ones: hill, base terrace, plateaus, plaza, town rows, then
     * harbour.
     */
    double landHeight(double lx, double lz) {
        double h = hill(lx, lz);
        int ix = Mth.floor(lx);
        int iz = Mth.floor(lz);

        // terraces
        int bx = ix < BX0 ? BX0 - ix : ix > BX1 ? ix - BX1 : 0;
        int bz = iz > BZ1 ? iz - BZ1  : iz < BZ0 ? BZ0 - iz : 0; 
        double bd = Math.hypot(bx, bz);
        if(bd < 16.0) h = mix(1-smoothstep(bd/16.0),h,BASE_Y+1.0);
        int g = groundAt(ix, iz);
        if (g >= 0) h = GROUNDS[g][4] + 1;
        // The plaza has two levels split at z = 22: 95 to the north and 93 to the south.
        if (ix>=PX0 && ix<=PX1 && iz>=PZ0 && iz<=PZ1) h= iz > 22 ? PLAZA_Y -1.0 : PLAZA_Y +1.0;
        int k= rowAt(ix,iz);
        // The flat row surface reaches one block west of the row start and one block east of TX1.
        if (k>=0 && k <ROWS && ix >= townX0(k) -1 && ix <=211) h=rowY(k)+1;
        if (iz > ROW0_Z && ix >=HX0 && ix <= HX1) h = HARBOUR_Y + 1.0;

        return h;
    }

    double hill(double lx, double lz) {
        // The slope of 3 blocks per ROW_D follows the row rise and is 72 at lz = 158.5; capped at
        // BASE_Y + 1.
        double h = 72+(158.5 -lz)*3/ROW_D;
        h = Math.min(h, BASE_Y + 1.0);
        h = Math.max(h, 72+ BLEND * 0.35 * smoothstep((BZ1 - lx) /BLEND));
        if (lz < 20.0) {
            h -= (BLEND * 0.30) * smoothstep((BX0 -lx)/(BLEND*0.75)) * smoothstep((20.0 -lz) /20.0);
        }
        // An elliptical hump centred at (0, -178), 75 by 45 blocks, adds up to 58 blocks at its
        // centre.
        double hd = Math.sqrt(Math.pow(lx /75.0, 2) +Math.pow((lz +178.0)/45.0,2));
        h += 34 * smoothstep(1 - hd) +24 * smoothstep(1 - hd * 2.4);
        h += 1.5 * noise(lx / 45.0, lz /45.0, 0x02) +0.5 * noise(lx / 12.0, lz / 12.0, 0x03);
        return h;
    }

    public double surface(double lx, double lz) {
        double cd = coastDist(lx, lz);
        double land = landHeight(lx, lz);
        // Land above 75 that lies 1 to 6 blocks inside the coast is cut to about 66..72.
        if (cd < -1.0 &&cd >-6) {
            if (land > 75) return Math.min(land, 69.0 + 3 * noise(lx / 40.0, lz / 40.0, 0x07));
        }
        if (cd < -1.0) return land;
        // The last block inland falls to 61 at the shoreline; beyond it the seabed drops to
        // SEA_FLOOR over SHELF blocks.
        if (cd < 0) return Mth.lerp(cd + 1.0, land, 61.0);
        return Mth.lerp(smoothstep(cd /SHELF), 61.0, SEA_FLOOR);
    }

    /**
     Ground layer index (BlockPos.y) at town-local (lx,lz):
     solid down through it, air from y+1. */
    public int groundY(int lx, int lz) {
        // Sampled at the block centre. ceil - 1 gives the highest y below the surface: 70.3 gives
        // 70, 70.0 gives 69.
        return Mth.ceil(surface(lx + 0.5, lz + 0.5)) - 1;
    }

    /** Does absolute (x,z) stand on ShellsTown's land? */
    public boolean onLand(int x, int z) {
        return coastDist(x - cx, z - cz) < 0.0;
    }

    
    double density(int x, int y, int z, double base) {
        double lx = x - cx + 0.5, lz = z - cz + 0.5;
        double cd = coastDist(lx, lz);
        // Beyond SHELF + BLEND (62 blocks) off the coast, the base density is returned untouched.
        if (cd > BLEND + SHELF) return base;
        // Positive below the surface, clamped so the blend with base stays bounded.
        double island = Mth.clamp(surface(lx, lz)- y,-1, 1);
        if (cd <= SHELF) return island;
        return Mth.lerp(smoothstep((cd - SHELF)/BLEND), island,base);
    }

    // -- Maths --

    private static double mix(double t, double a, double b) {
        // Clamps t so the result never extrapolates past a or b.
        return t >= 1 ? b : t <= 0 ? a : Mth.lerp(t, a, b);
    }

    private static double smoothstep(double t) {
        t = Mth.clamp(t, 0.0, 1.0);
        return t * t * (3.0 - 2.0 * t);
    }

    static double noise(double x,double z, int salt) {
        int x0 = Mth.floor(x), z0 = Mth.floor(z);
        double fx = x - x0, fz = z - z0;
        double u = fx * fx * (3.0 - 2.0 * fx), v = fz * fz * (3.0 - 2.0 * fz);
        double c00 = hash(x0,z0,salt), c10 = hash(x0 + 1, z0, salt);
        double c01 = hash(x0,z0+1, salt), c11 = hash(x0 + 1, z0 + 1, salt);
        return Mth.lerp(v, Mth.lerp(u,c00,c10), Mth.lerp(u,c01,c11));
    }

    private static double hash(int x, int z, int salt) {
        long h = DawnIsland.mix(SHAPE_SEED ^ (long) x * 341873128712L ^
            (long) z * 132897987541L ^ (long) salt * -7046029254386353131L);
        // The top 53 bits map to [0,1), which is then scaled to [-1,1); noise stays within [-1,1].
        return ((h >>> 11) / (double) (1L << 53)) * 2.0 - 1.0;
    }










   

}
