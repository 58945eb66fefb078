package net.cynelix;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.portal.DimensionTransition;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.MobSpawnEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.cynelix.block.CurrentRockBlock;
import net.cynelix.block.ModBlocks;
import net.cynelix.worldgen.RedLineLayout;

import org.jetbrains.annotations.Nullable;

/**
 * The Red Line's currents: current rocks push carried entities along, and anything carried
 * down the waterfall in front of an overworld wall is moved into the Grand Line.
 */
public final class RedLineEvents {
	private RedLineEvents() {
	}

	public static final ResourceKey<Level> GRAND_LINE = ResourceKey.create(Registries.DIMENSION,
			ResourceLocation.fromNamespaceAndPath(OnePiece.MODID, "grand_line"));

	/** Where travelers land in the Grand Line. */
	public static final Vec3 ARRIVAL = new Vec3(0.5, 64, -70.5);
	private static final float ARRIVAL_YAW = 0;

	/** how far below an entity to look for a current rock */
	private static final int CURRENT_SCAN_DEPTH = 9;
	/** how far above a rising rock to look for the next step's rock */
	private static final int STEP_SCAN = 12;

	/** forward speed on a rising current, blocks/tick */
	private static final double RISE_FORWARD = 0.75;
	/** horizontal speed on a flat current, blocks/tick */
	private static final double FLOW_SPEED = 0.35;

	/** register the subscribers (on the game bus) */
	public static void register() {
		NeoForge.EVENT_BUS.addListener(RedLineEvents::onEntityTickPre);
		NeoForge.EVENT_BUS.addListener(RedLineEvents::onEntityTickPost);
		NeoForge.EVENT_BUS.addListener(RedLineEvents::onSpawnPlacementCheck);
		NeoForge.EVENT_BUS.addListener(RedLineEvents::onMobTick);
	}

	/**
	 * The wall whose clear zone (within 150 blocks of its footprint) contains this spot;
	 * overworld only.
	 */
	@Nullable
	private static RedLineLayout.Wall clearZoneWall(ServerLevel level, double x, double z) {
		if (level.dimension() != Level.OVERWORLD) return null;
		RedLineLayout layout = RedLineLayout.forLevel(level);
		if (layout == null) return null;
		RedLineLayout.Wall wall = layout.wallNear((int) Math.floor(x), (int) Math.floor(z));
		// wallNear can return a wall farther away than 150 blocks, so distance is checked here. A
		// distance of 0 means the spot is on the footprint itself.
		return wall != null && wall.distanceToFootprint(x, z) <= 150.0 ? wall : null;
	}

	/** Natural spawning stays out of a wall's clear zone */
	private static void onSpawnPlacementCheck(MobSpawnEvent.SpawnPlacementCheck event) {
		// Only natural and chunk-generation spawns are blocked; other spawn types still succeed
		// inside the clear zone.
		if (event.getSpawnType() != MobSpawnType.NATURAL && event.getSpawnType() != MobSpawnType.CHUNK_GENERATION) return;
		BlockPos pos = event.getPos();
		if (clearZoneWall(event.getLevel().getLevel(), pos.getX() + 0.5, pos.getZ() + 0.5) != null) {
			event.setResult(MobSpawnEvent.SpawnPlacementCheck.Result.FAIL);
		}
	}

	/** Every 10 ticks, removes free mobs standing within a wall's footprint above a current rock */
	private static void onMobTick(EntityTickEvent.Post event) {
		if (!(event.getEntity() instanceof Mob mob) || !(mob.level() instanceof ServerLevel level)) return;
		// The modulo spreads checks by entity age. Named, leashed and riding mobs are kept.
		if (mob.tickCount % 10 != 0 || mob.isPassenger() || mob.hasCustomName() || mob.isLeashed()) return;
		// tamed pets are left alone
		if (mob instanceof TamableAnimal pet && pet.isTame()) return;
		RedLineLayout.Wall wall = clearZoneWall(level, mob.getX(), mob.getZ());
		// A distance above 0 means off the footprint, so only mobs standing on the wall's
		// footprint are removed.
		if (wall == null || wall.distanceToFootprint(mob.getX(), mob.getZ()) > 0) return;
		BlockPos base = mob.blockPosition();
		// Scans the mob's own block and the 9 below it, 10 blocks in all.
		if (findCurrentRock(level, base, base.getY() - CURRENT_SCAN_DEPTH, base.getY()) != null) mob.discard();
	}

	/** Things a current carries off: boats, players and dropped items that ride nothing. */
	private static boolean carried(Entity entity) {
		return !entity.isPassenger() && (entity instanceof Boat || entity instanceof Player || entity instanceof ItemEntity);
	}

	/**
	 * Pushes a carried entity along the current rock below it. On a rising rock it is also
	 * lifted to the water surface, interpolated toward the next step's surface. Spectators and
	 * flying players are not moved.
	 */
	private static void onEntityTickPre(EntityTickEvent.Pre event) {
		Entity entity = event.getEntity();
		if (!carried(entity)) return;
		if (entity instanceof Player player && (player.isSpectator() || player.getAbilities().flying)) return;
		Level level = entity.level();
		BlockPos base = entity.blockPosition();
		BlockPos rock = findCurrentRock(level, base, base.getY() - CURRENT_SCAN_DEPTH, base.getY());
		if (rock == null) return;
		BlockState current = level.getBlockState(rock);
		Direction dir = current.getValue(CurrentRockBlock.FACING);
		if (current.getValue(CurrentRockBlock.RISING)) {
			double here = waterSurface(level, rock);
			// The next step is searched one block downstream, from the rock's own height up to 12
			// blocks above. With no rock there, the floor stays flat at this rock's surface.
			BlockPos ahead = findCurrentRock(level, rock.relative(dir), rock.getY(), rock.getY() + STEP_SCAN);
			double target = ahead != null ? waterSurface(level, ahead) : here;
			// For a current facing east with the entity at x = 10.25, progress is 0.25. With here
			// = 64 and target = 68, the floor is 65.
			double floor = Mth.lerp(progressThroughBlock(entity, dir), here, target);
			// Only lifts the entity, never pulls it down. The zero vertical motion below keeps it
			// from sinking or bouncing, while flat currents keep motion.y so the water still acts
			// on it.
			if (entity.getY() < floor) entity.setPos(entity.getX(), floor, entity.getZ());
			entity.setDeltaMovement(dir.getStepX() * RISE_FORWARD, 0, dir.getStepZ() * RISE_FORWARD);
		} else {
			Vec3 motion = entity.getDeltaMovement();
			entity.setDeltaMovement(dir.getStepX() * FLOW_SPEED, motion.y, dir.getStepZ() * FLOW_SPEED);
		}
		// Prevents fall damage from the drops between current steps.
		entity.resetFallDistance();
	}

	/** the foothold in the Grand Line: {@link #ARRIVAL}, or the first spot up to 160 blocks
	 * further along +z with room for the entity */
	private static Vec3 arrival(ServerLevel level, Entity entity) {
		// One spare block above the hitbox. A 1.8-tall player needs 3 free blocks.
		int height = Mth.ceil(entity.getBbHeight()) + 1;
		// If none of the 161 spots is free, the entity still lands at ARRIVAL.
		for (int out = 0; out <= 160; out++) {
			// containing() floors, so z = -70.5 + out lands in block -71 + out.
			BlockPos base = BlockPos.containing(ARRIVAL.x, ARRIVAL.y, ARRIVAL.z + out);
			boolean clear = true;
			for (int up = 0; up < height && clear; up++) {
				clear = level.getBlockState(base.above(up)).getCollisionShape(level, base.above(up)).isEmpty();
			}
			if (clear) return new Vec3(ARRIVAL.x, ARRIVAL.y, ARRIVAL.z + out);
		}
		return ARRIVAL;
	}

	/** Scans a block column from maxY down to minY for a current rock. */
	@Nullable
	public static BlockPos findCurrentRock(Level level, BlockPos column, int minY, int maxY) {
		BlockPos.MutableBlockPos pos = column.mutable();
		for (int y = maxY; y >= minY; y--) {
			// The mutable position is reused on every step, so a copy is returned.
			if (level.getBlockState(pos.setY(y)).is(ModBlocks.CURRENT_ROCK.get())) return pos.immutable();
		}
		return null;
	}

	/** the Y just above the water column on top of a current rock, looking at most 12 blocks up */
	public static double waterSurface(Level level, BlockPos rock) {
		BlockPos.MutableBlockPos pos = rock.mutable().move(Direction.UP);
		// Stops at the first block without water, or after 12 moves. With no water above the rock,
		// the result is rock Y + 1.
		for (int i = 0; i < 12 && level.getFluidState(pos).is(FluidTags.WATER); i++) pos.move(Direction.UP);
		return pos.getY();
	}

	/** how far across the current's block the victim is, measured along the flow axis */
	private static double progressThroughBlock(Entity entity, Direction dir) {
		double p = dir.getAxis() == Direction.Axis.X ? entity.getX() : entity.getZ();
		double f = p - Math.floor(p);
		// Facing west with x = 10.25, progress is 0.75, so it always counts up in the direction of
		// flow.
		return dir.getAxisDirection() == Direction.AxisDirection.POSITIVE ? f : 1 - f;
	}

	/**
	 * Sends a carried entity (not a dropped item) that is falling down the waterfall in front
	 * of an overworld wall into the Grand Line.
	 */
	private static void onEntityTickPost(EntityTickEvent.Post event) {
		Entity entity = event.getEntity();
		// Dropped items are still pushed by currents in onEntityTickPre, but they are never moved
		// into the Grand Line.
		if (!(entity.level() instanceof ServerLevel level) || !carried(entity) || entity instanceof ItemEntity) return;
		if (level.dimension() != Level.OVERWORLD) return;
		RedLineLayout layout = RedLineLayout.forLevel(level);
		if (layout == null) return;
		RedLineLayout.Wall wall = layout.wallNear(entity.getBlockX(), entity.getBlockZ());
		if (wall == null) return;
		double u = wall.u(entity.getX(), entity.getZ());
		double v = wall.v(entity.getX(), entity.getZ());
		double y = entity.getY();
		boolean inWaterfall = u < -69.5 && u > -100.0
				&& Math.abs(v) <= 13.0
				&& y < RedLineLayout.Wall.lipY() - 1 && y > 66;
		if (!inWaterfall) return;
		ServerLevel grandLine = level.getServer().getLevel(GRAND_LINE);
		// While the dimension is absent, this warning repeats on every tick for each entity still
		// in the waterfall window.
		if (grandLine == null) {
			OnePiece.LOGGER.warn("Grand Line dimension {} is missing", GRAND_LINE.location());
			return;
		}
		OnePiece.LOGGER.info("{} fell down the Red Line at {} into the Grand Line", entity.getName().getString(),
				entity.blockPosition());
		entity.changeDimension(new DimensionTransition(grandLine, arrival(grandLine, entity), Vec3.ZERO, 0, 0,
				arrived -> {
			// Resets the fall distance so the drop down the waterfall does no damage on arrival.
			arrived.resetFallDistance();
			// passengers are spared the fall too
			arrived.getPassengers().forEach(Entity::resetFallDistance);
		}));
	}
}
