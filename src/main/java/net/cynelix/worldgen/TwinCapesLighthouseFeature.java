package net.cynelix.worldgen;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CrossCollisionBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.EndRodBlock;
import net.minecraft.world.level.block.FenceBlock;
import net.minecraft.world.level.block.LadderBlock;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.LecternBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.cynelix.block.ChairBlock;
import net.cynelix.block.ModBlocks;

/**
 * The Twin Capes lighthouse: a white tower girdled with red bands on a stone
 * plinth, a spiral stair of spruce slabs up to a watch room, a ladder to a
 * gallery with iron railings around the lantern room, and a cottage with a
 * garden beside it.
 *
 * Coordinates below are plan offsets from a fixed world origin.
 */
public class TwinCapesLighthouseFeature extends Feature<NoneFeatureConfiguration> {

	private static final int X = -84, Y = 109, Z = 3; // plan -> world
	private static final int PLINTH_R = 8;            // stepped base disc
	private static final int TOWER_BASE = 1, TOWER_H = 34;
	private static final double TOWER_R_BOTTOM = 6.5, TOWER_R_TOP = 5.5;
	private static final int GROUND_CEILING = 5;
	private static final double GROUND_R = 5.0;       // ground-floor walkable disc
	private static final double SHAFT_R = 3.5;        // stair well radius
	private static final int ROOM_FLOOR = 27, ROOM_CEILING = 34;
	private static final double ROOM_R = 4.5;
	private static final int GALLERY = 35;            // platform under the lantern
	private static final int GALLERY_R = 8;
	private static final double LANTERN_R = 5.5;
	private static final int LADDER_X = 0, LADDER_Z = -4;
	private static final double STAIR_INNER_R = 1.5, PITCH = 6;
	private static final double FIRST_SURFACE = 1.5, TOP_SURFACE = 28;
	private static final double HEADROOM = 3;

	/**
	 * Whole assembly as world positions. Each call places the slice of it
	 * falling in the chunk being generated, so one feature places everything
	 * while only ever writing a single chunk's worth of blocks. Built once,
	 * lazily.
	 */
	private static Map<BlockPos, BlockState> plan;

	public TwinCapesLighthouseFeature() {
		super(NoneFeatureConfiguration.CODEC);
	}

	/**
	 * The lock makes concurrent first calls share one build; after that the map is only read.
	 */
	private static synchronized Map<BlockPos, BlockState> plan() {
		if (plan == null) plan = buildPlan();
		return plan;
	}

	@Override
	public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
		WorldGenLevel level = context.level();
		ChunkPos chunk = new ChunkPos(context.origin());
		boolean placed = false;
		for (Map.Entry<BlockPos, BlockState> e : plan().entrySet()) {
			BlockPos pos = e.getKey();
			// Plan positions are world coordinates, so >> 4 floors to the chunk index even for
			// negatives: x -84 gives -6, not -5. Each call scans the whole plan and writes only
			// the cells in this chunk.
			if (pos.getX() >> 4 == chunk.x && pos.getZ() >> 4 == chunk.z) {
				level.setBlock(pos, e.getValue(), 2); // no neighbour updates during gen
				placed = true;
			}
		}
		// False when none of the plan lies in this chunk.
		return placed;
	}

	/**
	 * Order matters. Later steps overwrite earlier ones at the same cell, and rug reads what is
	 * already laid, so the staircase must come before both furnished rooms. The railing passes run
	 * after every railing is placed. Connecting comes after gap filling so the added railings get
	 * their sides set.
	 */
	private static Map<BlockPos, BlockState> buildPlan() {
		Plan p = new Plan();
		plinth(p);
		towerShell(p);
		staircase(p);
		groundFloor(p);
		watchRoom(p);
		gallery(p);
		lanternRoom(p);
		cottage(p);
		garden(p);
		p.closeDiagonalGaps();
		p.closeDiagonalGaps(); // the second pass closes gaps around railings the first added
		p.connectPanesAndFences();
		p.clearAround(-27, 19, -13, 15, 49); // air around the build where nothing else was planned
		return p.blocks;
	}

	// ---- plinth ----------------------------------------------------------------

	private static void plinth(Plan p) {
		// Fixed seed, so the weathering is the same on every build. Stone bricks are twice as
		// likely as each of the others.
		Random r = new Random(77);
		Block[] weathered = {Blocks.STONE_BRICKS, Blocks.STONE_BRICKS, Blocks.MOSSY_STONE_BRICKS, Blocks.CRACKED_STONE_BRICKS};
		for (int dx = -9; dx <= 9; dx++) for (int dz = -9; dz <= 9; dz++) {
			double d = Math.sqrt(dx * dx + dz * dz);
			if (d > PLINTH_R + 1.5) continue;
			// Ring from 8.5 to 9.5: a stair facing the axis over a brick footing.
			if (d > PLINTH_R + 0.5) { // outer ring steps down
				p.put(dx, -1, dz, Blocks.STONE_BRICKS);
				p.put(dx, 0, dz, stairs(Blocks.STONE_BRICK_STAIRS, towards(-dx, -dz), Half.BOTTOM));
				continue;
			}
			for (int dy = -5; dy <= -1; dy++) // five deep
				p.put(dx, dy, dz, weathered[r.nextInt(weathered.length)]);
			// Cells beyond 7.5 get chiseled brick, and a ring within half a block of 7 gets
			// deepslate. The rest form a checkerboard, since % 2 == 0 still holds for even
			// negative sums.
			Block top = d > PLINTH_R - 0.5 ? Blocks.CHISELED_STONE_BRICKS
				: Math.abs(d - (PLINTH_R - 1)) < 0.5 ? Blocks.POLISHED_DEEPSLATE
				: (dx + dz) % 2 == 0 ? Blocks.POLISHED_ANDESITE : Blocks.SMOOTH_STONE;
			p.put(dx, 0, dz, top);
		}
		// Posts with lanterns: three cardinals, plus two on the west side.
		for (int[] c : new int[][]{{0, -8}, {8, 0}, {0, 8}, {-6, -5}, {-6, 5}}) {
			p.put(c[0], 1, c[1], Blocks.STONE_BRICK_WALL);
			p.put(c[0], 2, c[1], Blocks.STONE_BRICK_WALL);
			p.put(c[0], 3, c[1], Blocks.LANTERN);
		}
		for (int dz = -2; dz <= 2; dz++) { // steps onto the west path
			p.put(-9, 0, dz, stairs(Blocks.STONE_BRICK_STAIRS, Direction.EAST, Half.BOTTOM));
			p.put(-9, -1, dz, Blocks.STONE_BRICKS);
		}
		p.put(-9, 0, -3, Blocks.STONE_BRICK_WALL); // the steps need their shoulders
		p.put(-9, 0, 3, Blocks.STONE_BRICK_WALL);
	}

	/**
	 * Mostly smooth quartz, with quartz bricks and calcite scattered by a
	 * position hash.
	 */
	private static BlockState whiteStone(int dx, int dy, int dz) {
		// Deterministic per position: residues 0 and 1 of 11 give bricks and calcite, so about 2
		// cells in 11 differ from smooth quartz.
		int h = Math.floorMod(dx * 73 + dy * 31 + dz * 17, 11);
		Block b = h == 0 ? Blocks.QUARTZ_BRICKS : h == 1 ? Blocks.CALCITE : Blocks.SMOOTH_QUARTZ;
		return b.defaultBlockState();
	}

	private static BlockState redStone(int dx, int dy, int dz) {
		// About 1 cell in 7 is terracotta.
		int h = Math.floorMod(dx * 41 + dy * 13 + dz * 29, 7);
		Block b = h == 0 ? Blocks.RED_TERRACOTTA : Blocks.RED_CONCRETE;
		return b.defaultBlockState();
	}

	// ---- tower shell -----------------------------------------------------------

	/** Outer radius of the tower at course h, tapering from bottom to top. */
	private static double towerRadius(int h) {
		// Linear taper: 6.5 at h 0 and 5.5 at h 33; h 16 gives about 6.02.
		return TOWER_R_BOTTOM + (TOWER_R_TOP - TOWER_R_BOTTOM) * h / (TOWER_H - 1);
	}

	/**
	 * Interior fill at height dy and distance d from the axis; null leaves the
	 * wall.
	 */
	private static Block interior(int dy, double d) {
		// Null keeps the cell as wall. The ground room runs up to dy 4, with a plank ceiling at 5
		// and the shaft left open. Only the shaft is hollow from 6 to 26. Decks sit at 27 and 34
		// with the open room between.
		if (dy < GROUND_CEILING) return d <= GROUND_R ? Blocks.AIR : null;
		if (dy == GROUND_CEILING) // ceiling: planks around the open stair shaft
			return d <= SHAFT_R ? Blocks.AIR : d <= GROUND_R ? Blocks.SPRUCE_PLANKS : null;
		if (dy < ROOM_FLOOR) return d <= SHAFT_R ? Blocks.AIR : null;
		// Watch-room floor and ceiling are solid decks.
		if (dy == ROOM_FLOOR || dy == ROOM_CEILING) return d <= ROOM_R ? Blocks.SPRUCE_PLANKS : null;
		return d <= ROOM_R ? Blocks.AIR : null;
	}

	private static void towerShell(Plan p) {
		for (int h = 0; h < TOWER_H; h++) {
			int dy = TOWER_BASE + h;
			double outer = towerRadius(h);
			// Courses 7-8, 16-17 and 25-26, i.e. dy 8-9, 17-18 and 26-27.
			boolean band = h % 9 == 7 || h % 9 == 8; // red girdles above the base stone
			// One extra cell so the scan reaches outer + 0.5.
			int r = (int) Math.ceil(outer) + 1;
			for (int dx = -r; dx <= r; dx++) for (int dz = -r; dz <= r; dz++) {
				double d = Math.sqrt(dx * dx + dz * dz);
				if (d > outer + 0.5) continue;
				Block b = d > outer - 0.5 ? null : interior(dy, d);
				if (b != null) p.put(dx, dy, dz, b);
				else {
					BlockState skin = h < 2
						? (h == 0 ? Blocks.POLISHED_ANDESITE : Blocks.STONE_BRICKS).defaultBlockState()
						: band ? redStone(dx, dy, dz) : whiteStone(dx, dy, dz);
					// Cells inside the skin that the interior leaves as wall become plain stone
					// brick, so the tower is solid between the shaft and the outer course.
					p.put(dx, dy, dz, d > outer - 0.5 ? skin : Blocks.STONE_BRICKS.defaultBlockState());
				}
			}
			// String courses at band tops, plus a brick course low on the tower.
			boolean brickCourse = h == 2;
			if (h % 9 != 8 && !brickCourse) continue;
			int rr = (int) Math.ceil(outer) + 2;
			for (int dx = -rr; dx <= rr; dx++) for (int dz = -rr; dz <= rr; dz++) {
				double d = Math.sqrt(dx * dx + dz * dz);
				if (d <= outer + 0.5) continue;
				if (d > outer + 1.5) continue;
				// That cell is (-7, 3, 0), where the door hood goes.
				if (brickCourse && dz == 0 && dx < 0) continue; // left open above the door
				p.put(dx, dy, dz, stairs(brickCourse ? Blocks.STONE_BRICK_STAIRS : Blocks.QUARTZ_STAIRS,
					towards(-dx, -dz), Half.TOP));
			}
		}

		// Doorway: west face, punched through the wall layer we just laid.
		int doorX = -(int) Math.floor(towerRadius(1));
		// round(6.5) is 7, so this opens only dx -7, the base course's skin in front of the door.
		for (int dx = -(int) Math.round(towerRadius(0)); dx < doorX; dx++)
			{ p.put(dx, 1, 0, Blocks.AIR); p.put(dx, 2, 0, Blocks.AIR); }
		// Clear anything left between the door and the ground-floor room.
		for (int dx = doorX + 1; dx < -GROUND_R; dx++)
			{ p.put(dx, 1, 0, Blocks.AIR); p.put(dx, 2, 0, Blocks.AIR); }
		BlockState door = Blocks.SPRUCE_DOOR.defaultBlockState().setValue(DoorBlock.FACING, Direction.EAST);
		p.put(doorX, 1, 0, door.setValue(DoorBlock.HALF, DoubleBlockHalf.LOWER));
		p.put(doorX, 2, 0, door.setValue(DoorBlock.HALF, DoubleBlockHalf.UPPER));
		// Hood over the door and flanking posts with lanterns.
		p.put(doorX - 1, 3, 0, stairs(Blocks.STONE_BRICK_STAIRS, Direction.EAST, Half.TOP));
		for (int side = -1; side <= 1; side += 2) {
			p.put(doorX - 1, 3, side, stairs(Blocks.STONE_BRICK_STAIRS, Direction.EAST, Half.TOP));
			p.put(doorX - 2, 1, 2 * side, Blocks.STONE_BRICK_WALL);
			p.put(doorX - 2, 2, 2 * side, Blocks.STONE_BRICK_WALL);
			p.put(doorX - 2, 3, 2 * side, Blocks.LANTERN);
		}
		p.put(doorX - 1, 4, 0, Blocks.STONE_BRICK_SLAB.defaultBlockState().setValue(SlabBlock.TYPE, SlabType.BOTTOM));

		// Ground-floor windows on three faces, watch-room windows on three faces.
		for (Direction f : new Direction[]{Direction.NORTH, Direction.EAST, Direction.SOUTH})
			window(p, f, TOWER_BASE + 1, 6);
		for (Direction f : new Direction[]{Direction.EAST, Direction.SOUTH, Direction.WEST})
			window(p, f, 29, 5);
	}

	/**
	 * A two-high opening from k = from out through the wall, glazed at the
	 * outer face, with a quartz sill below and a slab cap above.
	 */
	private static void window(Plan p, Direction f, int dy, int from) {
		// Radius rounded at this course. At dy 2 it is 6, so a ground window is a single pane at k
		// 6. At dy 29 it is round(5.65) = 6, giving air at 5 and a pane at 6.
		int r = (int) Math.round(towerRadius(dy - TOWER_BASE));
		for (int k = from; k <= r; k++)
			for (int dh = 0; dh <= 1; dh++)
				p.put(f.getStepX() * k, dy + dh, f.getStepZ() * k,
					k == r ? Blocks.GLASS_PANE : Blocks.AIR);
		// Sill and cap sit one cell beyond the pane.
		int ox = f.getStepX() * (r + 1), oz = f.getStepZ() * (r + 1);
		p.put(ox, dy - 1, oz, stairs(Blocks.QUARTZ_STAIRS, f.getOpposite(), Half.TOP));
		p.put(ox, dy + 2, oz, Blocks.QUARTZ_SLAB.defaultBlockState().setValue(SlabBlock.TYPE, SlabType.BOTTOM));
	}

	// ---- staircase -------------------------------------------------------------

	private static double angle(int dx, int dz) {
		double a = Math.atan2(dz, dx);
		return a < 0 ? a + Math.PI * 2 : a;
	}

	/**
	 * Step surfaces above column (dx,dz), one per turn of the spiral, between
	 * the ground floor and the watch room, quantised to half blocks.
	 */
	private static List<Double> stairSurfaces(int dx, int dz) {
		List<Double> out = new ArrayList<>();
		double d = Math.sqrt(dx * dx + dz * dz);
		// The core within 1.5 of the axis gets no steps, and neither does anything outside the
		// shaft. This leaves the centre columns free for the hanging chains.
		if (d <= STAIR_INNER_R || d > SHAFT_R) return out;
		double turnFraction = angle(dx, dz) / (Math.PI * 2);
		int turn = 0;
		while (true) {
			// Six blocks of rise per turn, rounded to half blocks. A column a quarter turn round
			// (fraction 0.25) gets 1.5 + round(3 * 2) / 2 = 4.5 on the first turn and 10.5 on the
			// next. This continues while the surface stays at or below 28.
			double surface = FIRST_SURFACE + Math.round((turn + turnFraction) * PITCH * 2) / 2.0;
			if (surface > TOP_SURFACE) break;
			out.add(surface);
			turn++;
		}
		return out;
	}

	private static void staircase(Plan p) {
		int r = (int) Math.ceil(SHAFT_R);
		for (int dx = -r; dx <= r; dx++) for (int dz = -r; dz <= r; dz++) {
			List<Double> surfaces = stairSurfaces(dx, dz);
			for (double s : surfaces) {
				boolean half = s != Math.floor(s);
				// A half surface takes a bottom slab in its own block; a whole one takes a top
				// slab in the block below. For example, 4.5 puts a bottom slab at y 4, and 5.0
				// puts a top slab at y 4.
				int y = half ? (int) Math.floor(s) : (int) s - 1;
				p.put(dx, y, dz, Blocks.SPRUCE_SLAB.defaultBlockState()
					.setValue(SlabBlock.TYPE, half ? SlabType.BOTTOM : SlabType.TOP));
			}
			// Headroom: open the watch-room floor over a top step that comes too close to it.
			if (!surfaces.isEmpty()) {
				double top = surfaces.get(surfaces.size() - 1);
				// Opens the deck cell when the top step lies less than three blocks below it, i.e.
				// a top surface above 24 and below 27.5.
				if (top < ROOM_FLOOR + 0.5 && top + HEADROOM > ROOM_FLOOR)
					p.put(dx, ROOM_FLOOR, dz, Blocks.AIR);
			}
		}
		// Lanterns hanging on chains from the watch-room floor down into the well.
		for (int[] c : new int[][]{{0, 0, 8}, {1, -1, 15}, {-1, 1, 21}}) {
			// Chain runs from just above the lantern up to the deck at 27. All three columns lie
			// inside the stepless core.
			for (int dy = c[2] + 1; dy < ROOM_FLOOR; dy++) p.put(c[0], dy, c[1], Blocks.CHAIN);
			p.put(c[0], c[2], c[1], Blocks.LANTERN.defaultBlockState().setValue(LanternBlock.HANGING, true));
		}
		// Windows beside the stair on each face.
		for (Direction f : Direction.Plane.HORIZONTAL) {
			int cell = 3;
			List<Double> surfaces = stairSurfaces(f.getStepX() * cell, f.getStepZ() * cell);
			for (int i = 0; i < surfaces.size(); i += 2) { // every other turn
				// The opening starts one block above the step surface. It must begin above the
				// ground-floor ceiling and end below the watch-room floor.
				int dy = (int) Math.floor(surfaces.get(i)) + 1;
				if (dy > TOWER_BASE + 5 && dy + 2 < ROOM_FLOOR) window(p, f, dy, cell + 1);
			}
		}
	}

	// ---- ground floor ----------------------------------------------------------

	private static void groundFloor(Plan p) {
		int y = TOWER_BASE;
		// Table and chairs by the south wall.
		p.put(0, y, 4, ModBlocks.SPRUCE_TABLE.get());
		p.put(0, y + 1, 4, Blocks.LANTERN);
		p.put(-1, y, 4, chair(Direction.EAST));
		p.put(1, y, 4, chair(Direction.WEST));
		// North wall: bookshelves and a lectern.
		for (int dx = -1; dx <= 1; dx++) {
			p.put(dx, y, -4, Blocks.BOOKSHELF);
			p.put(dx, y + 1, -4, Blocks.BOOKSHELF);
		}
		p.put(2, y, -4, Blocks.LECTERN.defaultBlockState().setValue(LecternBlock.FACING, Direction.SOUTH));
		// Barrels, cartography, potted greenery and hanging lanterns.
		p.put(-4, y, -2, Blocks.BARREL);
		p.put(-4, y, 2, Blocks.BARREL);
		p.put(3, y, -3, Blocks.CARTOGRAPHY_TABLE);
		p.put(-3, y, -3, Blocks.POTTED_FERN);
		p.put(-3, y, 3, Blocks.POTTED_AZALEA);
		p.put(3, y, 3, Blocks.POTTED_FERN);
		for (int[] c : new int[][]{{3, -3}, {-3, 3}, {3, 3}, {-3, -3}})
			p.put(c[0], y + 3, c[1], Blocks.LANTERN.defaultBlockState().setValue(LanternBlock.HANGING, true));
		rug(p, y, GROUND_R, Blocks.RED_CARPET);
	}

	// ---- watch room ------------------------------------------------------------

	private static void watchRoom(Plan p) {
		int y = ROOM_FLOOR + 1;
		// The keeper's corner: desk with a lantern, two chairs, and an end rod on a fence post.
		p.put(-3, y, 2, ModBlocks.SPRUCE_TABLE.get());
		p.put(-3, y + 1, 2, Blocks.LANTERN);
		p.put(-4, y, 2, chair(Direction.EAST));
		p.put(-3, y, 3, chair(Direction.NORTH));
		p.put(4, y, 2, Blocks.SPRUCE_FENCE);
		p.put(4, y + 1, 2, Blocks.END_ROD.defaultBlockState().setValue(EndRodBlock.FACING, Direction.EAST));
		// Charts, compasses, and the log.
		p.put(-3, y, -3, Blocks.BOOKSHELF);
		p.put(-3, y + 1, -3, Blocks.BOOKSHELF);
		p.put(-4, y, -1, Blocks.BOOKSHELF);
		p.put(-4, y + 1, -1, Blocks.BOOKSHELF);
		p.put(-4, y, 1, Blocks.BARREL);
		p.put(2, y, -3, Blocks.CARTOGRAPHY_TABLE);
		// Ladder up through the ceiling to the gallery.
		BlockState ladder = Blocks.LADDER.defaultBlockState()
			.setValue(LadderBlock.FACING, Direction.SOUTH);
		// Runs up through the ceiling deck at 34 into the gallery deck at 35. A south-facing
		// ladder rests against dz -5, which is tower wall at these heights.
		for (int dy = y; dy <= GALLERY; dy++) p.put(LADDER_X, dy, LADDER_Z, ladder);
		p.put(LADDER_X, GALLERY - 2, 0, Blocks.LANTERN.defaultBlockState()
			.setValue(LanternBlock.HANGING, true));
		rug(p, y, 1.5, Blocks.BLUE_CARPET);
	}

	/** Carpet the open cells of a disc that stand on a plain floor. */
	private static void rug(Plan p, int dy, double r, Block carpet) {
		int ri = (int) Math.ceil(r);
		for (int dx = -ri; dx <= ri; dx++) for (int dz = -ri; dz <= ri; dz++) {
			if (Math.sqrt(dx * dx + dz * dz) > r) continue;
			BlockState here = p.get(dx, dy, dz), below = p.get(dx, dy - 1, dz);
			// Intact floors only: planks or polished andesite.
			boolean plainFloor = below != null && (below.is(Blocks.SPRUCE_PLANKS)
				|| below.is(Blocks.POLISHED_ANDESITE));
			// Only cells already planned as air count, so furniture, slabs and unplanned cells are
			// skipped. On the ground floor the andesite comes from the plinth's checkerboard, so
			// the red rug comes out checkered.
			if (here != null && here.isAir() && plainFloor) p.put(dx, dy, dz, carpet);
		}
	}

	// ---- gallery ---------------------------------------------------------------

	private static void gallery(Plan p) {
		for (int dx = -GALLERY_R; dx <= GALLERY_R; dx++) for (int dz = -GALLERY_R; dz <= GALLERY_R; dz++) {
			double d = Math.sqrt(dx * dx + dz * dz);
			if (d > GALLERY_R + 0.5) continue;
			if (d > TOWER_R_TOP + 0.5) { // brim: cantilevered over the air
				if (d > TOWER_R_TOP + 1.0)
					p.put(dx, ROOM_CEILING, dz,
						stairs(Blocks.STONE_BRICK_STAIRS, towards(-dx, -dz), Half.TOP));
				else p.put(dx, ROOM_CEILING, dz, Blocks.STONE_BRICKS);
			}
			// The ladder cell is left for the ladder laid below.
			if (!(dx == LADDER_X && dz == LADDER_Z))
				p.put(dx, GALLERY, dz, d > TOWER_R_TOP + 0.5 ? Blocks.SMOOTH_STONE : Blocks.SPRUCE_PLANKS);
			// The rail ring beyond 7.5 stands on the smooth stone brim, which lets
			// closeDiagonalGaps fill its stepped corners.
			if (d > GALLERY_R - 0.5) p.put(dx, GALLERY + 1, dz, Blocks.IRON_BARS);
		}
		for (int k = 0; k < 8; k++) { // gallery posts with lanterns
			double a = Math.PI * k / 4;
			// Eight points round the rail; k 1 gives (6, 6), about 8.49 from the axis, which lies
			// inside the rail ring.
			int px = (int) Math.round(Math.cos(a) * GALLERY_R), pz = (int) Math.round(Math.sin(a) * GALLERY_R);
			p.put(px, GALLERY + 1, pz, Blocks.STONE_BRICK_WALL);
			p.put(px, GALLERY + 2, pz, Blocks.LANTERN);
		}
		// The ladder through the watch-room ceiling and the gallery deck.
		p.put(LADDER_X, ROOM_CEILING, LADDER_Z, Blocks.LADDER.defaultBlockState()
			.setValue(LadderBlock.FACING, Direction.SOUTH));
		p.put(LADDER_X, GALLERY, LADDER_Z, Blocks.LADDER.defaultBlockState()
			.setValue(LadderBlock.FACING, Direction.SOUTH));
	}

	// ---- lantern room ----------------------------------------------------------

	private static boolean inLanternDisc(int dx, int dz) { return dx * dx + dz * dz <= 30.25; } // r 5.5

	private static void lanternRoom(Plan p) {
		int base = GALLERY + 1; // 36
		int r = (int) Math.ceil(LANTERN_R);
		final int doorX = -5;
		for (int dx = -r; dx <= r; dx++) for (int dz = -r; dz <= r; dz++) {
			if (!inLanternDisc(dx, dz)) continue;
			// An outline cell has a 4-neighbour outside the disc, giving a one-block ring; (5, 0)
			// counts because (6, 0) is at 36 > 30.25.
			boolean outline = !inLanternDisc(dx + 1, dz) || !inLanternDisc(dx - 1, dz)
				|| !inLanternDisc(dx, dz + 1) || !inLanternDisc(dx, dz - 1);
			if (!outline) continue;
			boolean post = Math.abs(dx) == Math.abs(dz) || dx == 0 || dz == 0;
			for (int dy = 0; dy <= 3; dy++) {
				boolean doorway = dx == doorX && dz == 0;
				// Tested before the post check, so the west axis post at (-5, 0) is opened for its
				// bottom two blocks.
				if (doorway && dy <= 1) { p.put(dx, base + dy, dz, Blocks.AIR); continue; }
				if (dy == 3 || post) p.put(dx, base + dy, dz, Blocks.POLISHED_BLACKSTONE_BRICKS);
				else p.put(dx, base + dy, dz, Blocks.GLASS);
			}
		}
		// The lamp: sea lanterns on an iron base, capped in blackstone.
		p.put(0, base, 0, Blocks.IRON_BLOCK);
		p.put(0, base + 1, 0, Blocks.SEA_LANTERN);
		p.put(0, base + 2, 0, Blocks.SEA_LANTERN);
		p.put(0, base + 3, 0, Blocks.POLISHED_BLACKSTONE_BRICKS);
		// Conical roof of red nether brick, each band narrower than the last,
		// over a dark oak eave course.
		int roof = base + 4;
		double[] radii = {6.5, 5.6, 4.6, 3.4, 2.0, 0.7};
		for (int i = 0; i < radii.length; i++) for (int dx = -7; dx <= 7; dx++) for (int dz = -7; dz <= 7; dz++) {
			double d = Math.sqrt(dx * dx + dz * dz);
			if (d > radii[i]) continue;
			// Stairs on each band's rim, except the bottom band.
			boolean rim = i + 1 < radii.length && d > radii[i + 1];
			p.put(dx, roof + i, dz, rim && i > 0
				? stairs(Blocks.RED_NETHER_BRICK_STAIRS, towards(-dx, -dz), Half.BOTTOM)
				: Blocks.RED_NETHER_BRICKS.defaultBlockState());
			// Eave cells lie between 6 and 6.5 from the axis, one course below the roof.
			if (i == 0 && d > 6) // eave course
				p.put(dx, roof - 1, dz, stairs(Blocks.DARK_OAK_STAIRS, towards(-dx, -dz), Half.TOP));
		}
		// Bands fill roof to roof + 5, so the finial starts right above the last one.
		p.put(0, roof + radii.length, 0, Blocks.GOLD_BLOCK);
		p.put(0, roof + radii.length + 1, 0, Blocks.LIGHTNING_ROD);
	}

	// ---- cottage ---------------------------------------------------------------

	private static void cottage(Plan p) {
		BlockPlan b = new BlockPlan(X, Y, Z);
		b.setGround((dx, dz) -> -1);
		Random r = new Random(5);
		int x0 = -25, z0 = -5;
		DawnIslandFeature.house(b, x0, z0, 9, 7, Direction.SOUTH, false, 2, r, 3, true);
		// Furnished as a brewing room.
		b.set(x0 + 1, 1, z0 + 1, Blocks.BREWING_STAND);
		b.set(x0 + 3, 1, z0 + 1, Blocks.CAULDRON);
		b.set(x0 + 4, 1, z0 + 1, Blocks.BOOKSHELF);
		b.set(x0 + 4, 2, z0 + 1, Blocks.BOOKSHELF);
		b.set(x0 + 5, 1, z0 + 1, Blocks.BOOKSHELF);
		b.set(x0 + 5, 2, z0 + 1, Blocks.POTTED_FERN);
		b.set(x0 + 1, 1, z0 + 4, Blocks.POTTED_AZALEA);
		b.connect();
		// Entries go straight into the map, not through put, which would add the plan offset
		// again.
		b.forEach((pos, state) -> p.blocks.put(pos, state));
	}

	// ---- garden ----------------------------------------------------------------

	private static void garden(Plan p) {
		// Paths from the cottage toward the tower steps.
		for (int dx = -22; dx <= -10; dx++) for (int dz = 2; dz <= 3; dz++) {
			p.put(dx, -1, dz, (dx + dz) % 4 == 0 ? Blocks.COARSE_DIRT : Blocks.DIRT_PATH);
			p.put(dx, 0, dz, Blocks.AIR);
		}
		for (int dz = -1; dz <= 3; dz++) { // path up to the steps
			p.put(-10, -1, dz, Blocks.DIRT_PATH);
			p.put(-10, 0, dz, Blocks.AIR);
		}
		// Flower bed in front of a hedge, over a grass floor.
		Block[] flowers = {Blocks.POPPY, Blocks.DANDELION, Blocks.AZURE_BLUET,
			Blocks.OXEYE_DAISY, Blocks.CORNFLOWER, Blocks.ALLIUM};
		BlockState hedge = Blocks.OAK_LEAVES.defaultBlockState().setValue(LeavesBlock.PERSISTENT, true);
		for (int dx = -24; dx <= -12; dx++) {
			p.put(dx, -1, 5, Blocks.GRASS_BLOCK);
			// floorMod because dx is negative here; % would give a negative index.
			p.put(dx, 0, 5, flowers[Math.floorMod(dx, flowers.length)]);
			p.put(dx, 0, 6, hedge);
		}
		// Fences along the south and west sides, with a lantern on the corner.
		for (int dx = -27; dx <= -11; dx++) p.put(dx, 0, 8, Blocks.SPRUCE_FENCE);
		for (int dz = -7; dz <= 8; dz++) p.put(-27, 0, dz, Blocks.SPRUCE_FENCE);
		p.put(-27, 1, 8, Blocks.LANTERN);
		// A seat of stairs and trapdoor armrests beside a parasol.
		p.put(12, 0, 8, stairs(Blocks.OAK_STAIRS, Direction.NORTH, Half.BOTTOM));
		p.put(12, 0, 9, Blocks.OAK_SLAB.defaultBlockState().setValue(SlabBlock.TYPE, SlabType.BOTTOM));
		p.put(11, 0, 8, Blocks.OAK_TRAPDOOR.defaultBlockState()
			.setValue(TrapDoorBlock.FACING, Direction.WEST)
			.setValue(TrapDoorBlock.OPEN, true));
		p.put(13, 0, 8, Blocks.OAK_TRAPDOOR.defaultBlockState()
			.setValue(TrapDoorBlock.FACING, Direction.EAST)
			.setValue(TrapDoorBlock.OPEN, true));
		for (int dy = 0; dy <= 2; dy++) p.put(14, dy, 8, Blocks.OAK_FENCE); // parasol pole
		// Parasol: red and white wool canopy with a carpet rim.
		for (int dx = 11; dx <= 17; dx++) for (int dz = 5; dz <= 11; dz++) {
			// Manhattan distance from the pole at (14, 8): up to 2 is wool, 3 and 4 are carpet.
			int m = Math.abs(dx - 14) + Math.abs(dz - 8);
			if (m > 4) continue;
			Block wool = (dx + dz) % 2 == 0 ? Blocks.RED_WOOL : Blocks.WHITE_WOOL;
			if (m <= 2) p.put(dx, 3, dz, wool);
			else p.put(dx, 3, dz, ((dx + dz) % 2 == 0 ? Blocks.RED_CARPET : Blocks.WHITE_CARPET).defaultBlockState());
		}
		p.put(14, 4, 8, Blocks.WHITE_CARPET); // the top of it
		// Table with a lantern and beer mugs.
		p.put(10, 0, 8, ModBlocks.SPRUCE_TABLE.get());
		p.put(10, 1, 8, Blocks.LANTERN);
		p.put(10, 0, 9, BlockPlan.facing(ModBlocks.BEER_MUGS.get(), Direction.SOUTH));
	}

	// ---- helpers ---------------------------------------------------------------

	private static BlockState chair(Direction facing) {
		return ModBlocks.SPRUCE_CHAIR.get().defaultBlockState().setValue(ChairBlock.FACING, facing);
	}

	private static Direction towards(int dx, int dz) {
		// Ties go to the x axis, and (0, 0) gives WEST. Called as towards(-dx, -dz), it points
		// from a cell toward the axis.
		if (Math.abs(dx) >= Math.abs(dz)) return dx > 0 ? Direction.EAST : Direction.WEST;
		return dz > 0 ? Direction.SOUTH : Direction.NORTH;
	}

	private static BlockState stairs(Block block, Direction facing, Half half) {
		return block.defaultBlockState()
			.setValue(StairBlock.FACING, facing)
			.setValue(StairBlock.HALF, half);
	}

	/** Plan-coordinate block map with the shared post-processing passes. */
	private static final class Plan {
		final Map<BlockPos, BlockState> blocks = new LinkedHashMap<>();

		void put(int dx, int dy, int dz, Block block) { put(dx, dy, dz, block.defaultBlockState()); }

		void put(int dx, int dy, int dz, BlockState state) {
			blocks.put(new BlockPos(X + dx, Y + dy, Z + dz), state);
		}

		BlockState get(int dx, int dy, int dz) {
			return blocks.get(new BlockPos(X + dx, Y + dy, Z + dz));
		}

		/**
		 * Where a railing meets another of the same block only diagonally, with
		 * both corner cells free of it, fill one corner cell so the rail has no
		 * gap. The fill takes the corner farthest from the tower axis that is
		 * open and stands on planks or smooth stone.
		 */
		void closeDiagonalGaps() {
			// Railings are collected first so the map can be written inside the loop.
			List<BlockPos> posts = new ArrayList<>();
			for (Map.Entry<BlockPos, BlockState> e : blocks.entrySet())
				if (isRailing(e.getValue())) posts.add(e.getKey());
			for (BlockPos pos : posts) {
				Block block = blocks.get(pos).getBlock();
				for (int sx = -1; sx <= 1; sx += 2) for (int sz = -1; sz <= 1; sz += 2) {
					BlockState diagonal = blocks.get(pos.offset(sx, 0, sz));
					if (diagonal == null || !diagonal.is(block)) continue;
					BlockPos a = pos.offset(sx, 0, 0), b = pos.offset(0, 0, sz);
					if (is(a, block) || is(b, block)) continue; // already connected
					BlockPos pick = null;
					double best = -1;
					for (BlockPos c : new BlockPos[]{a, b}) if (canHoldRailing(c)) {
						// Squared distance from the tower axis.
						double dist = Math.pow(c.getX() - X, 2) + Math.pow(c.getZ() - Z, 2);
						if (dist > best) { best = dist; pick = c; }
					}
					// The filled railing gets no sides here; connectPanesAndFences sets them.
					if (pick != null) blocks.put(pick, block.defaultBlockState());
				}
			}
		}

		private static boolean isRailing(BlockState state) {
			return state.getBlock() instanceof FenceBlock || state.is(Blocks.IRON_BARS);
		}

		private boolean is(BlockPos pos, Block block) {
			BlockState state = blocks.get(pos);
			return state != null && state.is(block);
		}

		private boolean canHoldRailing(BlockPos pos) {
			BlockState here = blocks.get(pos), below = blocks.get(pos.below());
			// An open or unplanned cell on a deck of planks or smooth stone.
			return (here == null || here.isAir()) && below != null
				&& (below.is(Blocks.SPRUCE_PLANKS) || below.is(Blocks.SMOOTH_STONE));
		}

		/**
		 * Post-pass: resolve CrossCollisionBlock faces from the final plan, so
		 * each face sees the neighbour that was finally laid there.
		 */
		void connectPanesAndFences() {
			// Iterates a copy so states can be written back during the loop.
			for (Map.Entry<BlockPos, BlockState> e : new ArrayList<>(blocks.entrySet())) {
				BlockState state = e.getValue();
				if (!(state.getBlock() instanceof CrossCollisionBlock)) continue;
				for (Direction d : Direction.Plane.HORIZONTAL) {
					BlockState n = blocks.get(e.getKey().relative(d));
					// Fences link only to fences, panes and bars only to each
					// other; any occluding neighbour also connects.
					boolean connect = n != null && ((n.getBlock() instanceof CrossCollisionBlock
						&& sameFamily(state, n)) || n.canOcclude());
					state = state.setValue(side(d), connect);
				}
				blocks.put(e.getKey(), state);
			}
		}

		private static BooleanProperty side(Direction d) {
			return switch (d) {
				case NORTH -> BlockStateProperties.NORTH;
				case SOUTH -> BlockStateProperties.SOUTH;
				case EAST -> BlockStateProperties.EAST;
				default -> BlockStateProperties.WEST;
			};
		}

		private static boolean sameFamily(BlockState a, BlockState b) {
			// Only oak and spruce fences count as fences. Every other cross-collision block falls
			// in the other family, so panes and bars connect to each other but never to fences.
			boolean fenceA = a.is(Blocks.OAK_FENCE) || a.is(Blocks.SPRUCE_FENCE);
			boolean fenceB = b.is(Blocks.OAK_FENCE) || b.is(Blocks.SPRUCE_FENCE);
			return fenceA == fenceB;
		}

		/** Fill every unplanned cell of the box with air, clearing terrain around the build. */
		void clearAround(int dx0, int dx1, int dz0, int dz1, int height) {
			for (int dx = dx0; dx <= dx1; dx++) for (int dz = dz0; dz <= dz1; dz++)
				for (int dy = 0; dy <= height; dy++) {
					BlockPos pos = new BlockPos(X + dx, Y + dy, Z + dz);
					// Planned cells are kept, and only unplanned cells from dy 0 to height become
					// air. Terrain below dy 0 is left alone.
					blocks.putIfAbsent(pos, Blocks.AIR.defaultBlockState());
				}
		}
	}
}
