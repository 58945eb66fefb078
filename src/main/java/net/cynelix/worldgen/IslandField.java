package net.cynelix.worldgen;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.util.KeyDispatchDataCodec;
import net.minecraft.util.Mth;
import net.minecraft.world.level.levelgen.DensityFunction;

/**
 * The minor islands scattered over the sea.
 *
 * Islands sit on a regular {@value #CELL}-block grid, one candidate per cell with a hashed jitter.
 * Candidates too close to the world origin, Dawn Island or Shells Town are dropped.
 *
 * Each island is a circular mass with low angular harmonics on its rim, a plateau in the middle,
 * and a shelf falling off past its rim into the open sea. */
public record IslandField(DensityFunction.NoiseHolder seedNoise) implements DensityFunction {

	public static final MapCodec<IslandField> DATA_CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
		DensityFunction.NoiseHolder.CODEC.fieldOf("seed_noise").forGetter(IslandField::seedNoise)
	).apply(i, IslandField::new));
	public static final KeyDispatchDataCodec<IslandField> CODEC = KeyDispatchDataCodec.of(DATA_CODEC);

	/** Grid pitch and jitter, in blocks. */
	public static final int CELL = 800, JITTER = 50;
	/** Island radius range, in blocks. */
	public static final int MIN_R = 70, MAX_R = 145;
	public static final int MIN_GAP = 300;

	private static final double CHANCE = 0.75;   // candidates that actually grow an island
	private static final double MIDDLE = 0.32;  // density at the island centre
	private static final double COAST = -0.13;  // density at the rim
	private static final double SEA = -0.6;    // open ocean
	private static final double SHELF = 60.0;   // blocks from rim to open ocean
	private static final double CENTRE_CLEAR = 380.0; // clearance around the world origin

	record Island(int x, int z, int r, long seed) {}

	@Override
	public double compute(DensityFunction.FunctionContext ctx) {
		// Until the seed noise is bound there is no layout, and the whole field reads as open sea.
		RedLineLayout layout = layout();
		if (layout == null) return SEA;
		int x = ctx.blockX(), z = ctx.blockZ();
		// floorDiv keeps negative coordinates in the right cell, so x = -1 falls in cell -1, not
		// 0.
		int cx = Math.floorDiv(x, CELL), cz = Math.floorDiv(z, CELL);
		// Islands can reach ~1.4r from their centre, so the neighbourhood is the 3x3 around.
		double best = SEA;
		// Taking the maximum lets the higher island win where two shelves overlap; the result
		// never drops below SEA.
		for (int dx = -1; dx <= 1; dx++)
			for (int dz = -1; dz <= 1; dz++) {
				Island i = islandIn(layout, cx + dx, cz + dz);
				if (i != null) best = Math.max(best, value(i, x, z));
			}
		return best;
	}

	private static double value(Island i, int x, int z) {
		double dx = x - i.x, dz = z - i.z;
		double d = Math.sqrt(dx * dx + dz * dz);
		if (d > i.r * 1.37 + SHELF) return SEA;
		double a = Math.atan2(dz, dx);
		// The amplitudes add up to 0.37, so the rim swings between 0.63r and 1.37r. For r = 100
		// that is 63 to 137 blocks.
		double wob = 0.18 * Math.sin(2 * a + phase(i.seed, 1))
			+ 0.12 * Math.sin(3 * a + phase(i.seed, 2))
			+ 0.07 * Math.sin(5 * a + phase(i.seed, 3));
		double coast = i.r * (1 + wob);
		if (d <= coast) {
			double t = d / coast; // eased quadratically
			// At d = coast this gives exactly COAST, which is where the shelf below starts, so the
			// surface has no step.
			return Mth.lerp(t * t, MIDDLE, COAST);
		}
		double t = Mth.clamp((d - coast) / SHELF, 0.0, 1.0);
		// Smoothstep from COAST at the rim to SEA one SHELF further out.
		return Mth.lerp(t * t * (3 - 2 * t), COAST, SEA);
	}

	/** The cell's island, or null when the roll or a clearance rejects it. */
	static Island islandIn(RedLineLayout layout, int cx, int cz) {
		long h = DawnIsland.mix(layout.seed() ^ 0x15A7D5L ^ DawnIsland.mix(cx * 0x9E3779B97F4A7C15L + (long) cz));
		// Only the low 16 bits roll, so about 75% of cells keep a candidate.
		if ((h & 0xFFFF) / 65535.0 > CHANCE) return null;
		h = DawnIsland.mix(h);
		// The radius is uniform over 70..145 inclusive, which is 76 values.
		int r = MIN_R + (int) Math.floorMod(h, (long) (MAX_R - MIN_R + 1));
		h = DawnIsland.mix(h);
		// 400 is half a cell, so the centre lies within ±50 of the cell's middle, at cx*800 + 350
		// to 450.
		int x = cx * CELL + 400 + (int) Math.floorMod(h, 2L * JITTER + 1) - JITTER;
		h = DawnIsland.mix(h);
		int z = cz * CELL + 400 + (int) Math.floorMod(h, 2L * JITTER + 1) - JITTER;
		// Keep clear of the world origin, Dawn Island and Shells Town.
		double rim = r * 1.37; // outermost reach of the wobbling rim
		// Measured to the farthest reach of the rim, not to the centre.
		if (Math.hypot(x, z) - rim < CENTRE_CLEAR) return null;
		DawnIsland dawn = layout.dawnIsland();
		if (Math.hypot(x - dawn.cx, z - dawn.cz) - rim < 1250.0) return null;
		ShellsTown shells = layout.shellsTown();
		if (Math.hypot(x - shells.cx, z - shells.cz) - rim < 624.0) return null;
		// The last hash becomes the island's seed for its rim phases.
		return new Island(x, z, r, h);
	}

	/**
	 * Returns {x, z, r} for every accepted island in the (2*cells+1)² cells around the point, in a
	 * fixed order.
	 */
	public static List<int[]> islandsNear(RedLineLayout layout, int x, int z, int cells) {
		List<int[]> out = new ArrayList<>();
		int cx = Math.floorDiv(x, CELL), cz = Math.floorDiv(z, CELL);
		for (int dx = -cells; dx <= cells; dx++)
			for (int dz = -cells; dz <= cells; dz++) {
				Island i = islandIn(layout, cx + dx, cz + dz);
				if (i != null) out.add(new int[] {i.x, i.z, i.r});
			}
		return out;
	}

	/**
	 * Each harmonic index gets its own offset, so the three phases are independent, each in [0,
	 * 2π].
	 */
	private static double phase(long seed, int i) { return (DawnIsland.mix(seed + (long) i * 7146057691288625177L) & 0xFFFFL) / 65535.0 * 2 * Math.PI; }

	private RedLineLayout layout() {
		return seedNoise.noise() == null ? null : RedLineLayout.cached(seedNoise.noise());
	}

	@Override public void fillArray(double[] arr, DensityFunction.ContextProvider p) { p.fillAllDirectly(arr, this); }
	@Override public DensityFunction mapAll(DensityFunction.Visitor v) { return v.apply(new IslandField(v.visitNoise(seedNoise))); }
	@Override public double minValue() { return SEA; }
	@Override public double maxValue() { return MIDDLE; }
	@Override public KeyDispatchDataCodec<? extends DensityFunction> codec() { return CODEC; }
}
