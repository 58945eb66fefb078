package net.cynelix.worldgen;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.tags.BiomeTags;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.levelgen.structure.placement.RandomSpreadStructurePlacement;
import net.minecraft.world.level.levelgen.structure.placement.StructurePlacement;

/**
 * Moves the spots of land-biome structures onto the islands of the {@link IslandField}, choosing
 * an island whose centre lies in the same spacing cell as the rolled spot.
 */
public final class IslandStructures {
	/** The layout in use while structures are located on this thread. */
	public static final ThreadLocal<RedLineLayout> LOCATING = new ThreadLocal<>();

	/** Per placement: whether any of its structures may stand in a land biome. */
	private static final Map<StructurePlacement, Boolean> LAND = Collections.synchronizedMap(new IdentityHashMap<>());

	private IslandStructures() {}

	/** Records which structure set placements target land biomes. */
	public static void learn(List<Holder<StructureSet>> sets) {
		for (Holder<StructureSet> h : sets) {
			boolean land = h.value().structures().stream()
				.anyMatch(e -> e.structure().value().biomes().stream().anyMatch(IslandStructures::landBiome));
			LAND.merge(h.value().placement(), land, Boolean::logicalOr);
		}
	}

	private static boolean landBiome(Holder<Biome> b) {
		return !b.is(BiomeTags.IS_OCEAN) && !b.is(BiomeTags.IS_DEEP_OCEAN) && !b.is(BiomeTags.IS_RIVER)
			&& !b.is(BiomeTags.IS_BEACH) && !b.is(BiomeTags.IS_NETHER) && !b.is(BiomeTags.IS_END);
	}

	/** The rolled spot moved onto an island of its own spacing cell. Spots already on an island, and
	 * cells without an island centre of their own, keep the rolled spot. */
	public static ChunkPos relocate(RandomSpreadStructurePlacement placement, RedLineLayout layout, long seed, ChunkPos spot) {
		// Placements never learned, or learned as not land, get null or FALSE here and keep their
		// spot.
		if (layout == null || !Boolean.TRUE.equals(LAND.get(placement))) return spot;
		int s = placement.spacing();

		// Spot and spacing are in chunks, so cx and cz index spacing cells, not island cells.
		int cx = Math.floorDiv(spot.x, s), cz = Math.floorDiv(spot.z, s);
		int bx = spot.getMiddleBlockX(), bz = spot.getMiddleBlockZ();
		// Every island close enough to lie in this spacing cell joins the pool.
		List<int[]> pool = IslandField.islandsNear(layout, bx, bz, s * 16 / IslandField.CELL + 2);
		// A spot already well inside an island stays where the spread put it.
		for (int[] i : pool) if (Math.hypot(i[0] - bx, i[1] - bz) < 0.8 * i[2]) return spot;
		// Candidates are the islands whose centre lies in this spacing cell.
		List<int[]> own = new ArrayList<>();
		// i >> 4 turns blocks into chunks and floors negative values, which matches floorDiv.
		for (int[] i : pool)
			if (Math.floorDiv(i[0] >> 4, s) == cx && Math.floorDiv(i[1] >> 4, s) == cz) own.add(i);
		if (own.isEmpty()) return spot;

		// The hash depends on the seed, the cell and the spot, so the same spot always picks the
		// same island and point.
		long h = mix(seed ^ cx * -7046029254386353131L ^ cz * -4417276706812531889L ^ ((long) spot.x << 32) ^ spot.z);
		// floorMod keeps the index non-negative even though h may be negative.
		int[] isl = own.get((int) Math.floorMod(h, (long) own.size()));
		// A hashed point within 45% of the island's radius, or its centre if that point leaves the cell.
		double a = (h >>> 16 & 0xFFFF) / 65535.0 * 2 * Math.PI;
		double d = isl[2] * 0.45 * ((h >>> 32 & 0xFFFF) / 65535.0);
		int chx = (isl[0] + (int) Math.round(Math.cos(a) * d)) >> 4, chz = (isl[1] + (int) Math.round(Math.sin(a) * d)) >> 4;
		// The island's centre is always inside the cell, because own holds only such islands.
		if (Math.floorDiv(chx, s) != cx || Math.floorDiv(chz, s) != cz) { chx = isl[0] >> 4; chz = isl[1] >> 4; }
		return new ChunkPos(chx, chz);
	}

	/**
	 * The 64-bit finaliser of MurmurHash3.
	 */
	private static long mix(long z) {
		z = (z ^ (z >>> 33)) * -49064778989728563L;
		z = (z ^ (z >>> 33)) * -4265267296055464877L;
		return z ^ (z >>> 33);
	}

	/** The run's layout, stashed on the generator state so relocation needs no handle. */
	public interface StateLayout {
		RedLineLayout onepiece$layout();
		void onepiece$setLayout(RedLineLayout layout);
	}
}
