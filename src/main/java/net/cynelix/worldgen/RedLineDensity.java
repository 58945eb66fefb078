package net.cynelix.worldgen;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.util.KeyDispatchDataCodec;
import net.minecraft.util.Mth;
import net.minecraft.world.level.levelgen.DensityFunction;
import net.minecraft.world.level.dimension.DimensionType;

/**
 * The Red Line walls as terrain, wrapped around a base density function. Outside twin-capes mode
 * Dawn Island and Shells Town shape their own terrain here as well.
 *
 * In marker mode the same record offsets the base density instead of carving: raised over wall
 * footprints, lowered over island land. Geometry lives in {@code RedLineLayout}. */
public record RedLineDensity(DensityFunction argument, DensityFunction.NoiseHolder seedNoise,
		DensityFunction.NoiseHolder rockNoise, boolean marker, boolean twinCapes,
		RedLineLayout layout) implements DensityFunction {

	/** Marker: density offset over a wall footprint. */
	public static final double MARKER_OFFSET = 100;
	/** Marker: margin in blocks around a wall footprint that still counts as inside it. */
	private static final int MARKER_MARGIN = 4;
	/** Height the terrain is capped at right beside a wall. */
	private static final double CLEAR_SEA_FLOOR = 44;
	/** Width in blocks over which that cap eases away. */
	private static final double CLEAR_BLEND = 60;

	public static final MapCodec<RedLineDensity> DATA_CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
		DensityFunction.HOLDER_HELPER_CODEC.fieldOf("argument").forGetter(RedLineDensity::argument),
		DensityFunction.NoiseHolder.CODEC.fieldOf("seed_noise").forGetter(RedLineDensity::seedNoise),
		DensityFunction.NoiseHolder.CODEC.fieldOf("rock_noise").forGetter(RedLineDensity::rockNoise),
		Codec.BOOL.optionalFieldOf("marker", false).forGetter(RedLineDensity::marker),
		Codec.BOOL.optionalFieldOf("twin_capes", false).forGetter(RedLineDensity::twinCapes)
	).apply(i, (a, e, r, m, tc) -> new RedLineDensity(a, e, r, m, tc, tc ? RedLineLayout.TWIN_CAPES : null)));
	public static final KeyDispatchDataCodec<RedLineDensity> CODEC = KeyDispatchDataCodec.of(DATA_CODEC);

	@Override
	public double compute(DensityFunction.FunctionContext ctx) {
		double base = argument.compute(ctx);
		// No layout: the base terrain passes through untouched.
		if (layout == null) return base;
		int x = ctx.blockX(), z = ctx.blockZ();

		// Dawn Island and Shells Town: their own terrain, or in marker mode a lowering over their land.
		if (!twinCapes) {
		DawnIsland dawn = layout.dawnIsland();
		// Dawn Island is checked before Shells Town, so where both are near, Dawn Island shapes
		// the terrain.
		if (dawn.near(x, z)) {
			// The marker sinks twice as far over the forest.
			if (!marker) return dawn.density(x, ctx.blockY(), z, base);
			// In marker mode, points near the island but off its land fall through to the later
			// checks.
			if (dawn.onLand(x, z)) return base - MARKER_OFFSET * (dawn.inForest(x, z) ? 2 : 1);
		}
		ShellsTown shells = layout.shellsTown();
		if (shells.near(x, z)) {
			if (!marker) return shells.density(x, ctx.blockY(), z, base);
			if (shells.onLand(x, z)) return base - MARKER_OFFSET;
		}
		}

		RedLineLayout.Wall w = layout.wallNear(x, z);
		if (w == null) return base;

		if (marker) {
			// Raised over the footprint, half as much within 150 blocks of it.
			if (w.inFootprint(x, z, MARKER_MARGIN)) return base + MARKER_OFFSET;
			// Twin-capes mode has no half-raised band; only the footprint itself is raised.
			if (!twinCapes && w.distanceToFootprint(x, z) <= 150) return base + MARKER_OFFSET * 0.5;
			return base;
		}

		int solid = w.solidity(x, ctx.blockY(), z, rockNoise);
		if (solid > 0) return Math.max(base, 1); // stone dominates even an island carve
		// A negative solidity carves to air whatever the base is; zero leaves the point to the cap
		// below.
		if (solid < 0) return -1;

		if (!twinCapes) {
			double dist = w.distanceToFootprint(x, z);
			// Near the wall the terrain is capped low, the cap easing upward past 150 blocks out.
			if (dist < 150 + CLEAR_BLEND) {
				// t is 0 up to 150 blocks out and 1 at 210, so the cap rises from 44 to 344. At
				// 180 blocks, t = 0.5 and the cap is 194.
				double t = Math.max(0, (dist - 150) / CLEAR_BLEND);
				double cap = Mth.lerp(t * t * (3 - 2 * t), CLEAR_SEA_FLOOR, CLEAR_SEA_FLOOR + 300);
				// Density is 0 at the cap height and grows by 1 every 8 blocks below it. With a
				// cap of 44, y = 36 gives 1.
				return Math.min(base, (cap - ctx.blockY()) / 8);
			}
		}
		return base;
	}

	@Override
	public void fillArray(double[] arr, DensityFunction.ContextProvider p) { p.fillAllDirectly(arr, this); }

	@Override
	public DensityFunction mapAll(DensityFunction.Visitor v) {
		DensityFunction.NoiseHolder e = v.visitNoise(seedNoise);
		// Outside twin-capes mode the layout is built from the visited seed noise once it is bound;
		// otherwise the current layout is kept.
		RedLineLayout l = !twinCapes && e.noise() != null ? RedLineLayout.fromNoise(e.noise()) : layout;
		return v.apply(new RedLineDensity(argument.mapAll(v), e, v.visitNoise(rockNoise), marker, twinCapes, l));
	}

	@Override public double minValue() {
		return marker ? argument.minValue() - MARKER_OFFSET * 2
			: Math.min(argument.minValue(), Math.min(-1, (CLEAR_SEA_FLOOR - DimensionType.MAX_Y) / 8));
	}
	@Override public double maxValue() { return marker ? argument.maxValue() + MARKER_OFFSET : Math.max(argument.maxValue(), 1); }
	@Override public KeyDispatchDataCodec<? extends DensityFunction> codec() { return CODEC; }
}
