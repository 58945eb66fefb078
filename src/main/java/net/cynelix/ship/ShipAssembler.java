package net.cynelix.ship;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Turns the blocks joined to a ship's wheel into a ship, keeping block-entity state.
 */
public final class ShipAssembler {

    private ShipAssembler() {}

    /**
     * The blocks connected to a wheel: the wheel and every ship block reachable from it face
     * to face.
     *
     * <p>The search stops once more than {@code limit} blocks are found, so a result larger
     * than {@code limit} means the ship is too big.
     */
    public static List<BlockPos> scan(ServerLevel level, BlockPos wheel, int limit) {
        List<BlockPos> found = new ArrayList<>();
        Set<BlockPos> seen = new HashSet<>();
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        // The wheel is always included, whatever partOfShip says about it.
        queue.add(wheel);
        seen.add(wheel);
        // At most limit + 1 positions are collected. The extra one signals a ship that is too big.
        // Example: a limit of 500 stops at 501.
        while (!queue.isEmpty() && found.size() <= limit) {
            BlockPos p = queue.poll();
            found.add(p);
            for (Direction d : Direction.values()) {
                BlockPos n = p.relative(d);
                // Each neighbour is marked seen even when it is not part of the ship, so no
                // position's state is read twice.
                if (seen.contains(n) || level.isOutsideBuildHeight(n)) continue;
                seen.add(n);
                if (partOfShip(level.getBlockState(n))) queue.add(n);
            }
        }
        return found;
    }

    /** The wheel each player is previewing. */
    private static final java.util.Map<java.util.UUID, BlockPos> PREVIEWS = new java.util.HashMap<>();

    /** Show a wheel's ship to a player, or take the outlines away again. */
    public static void togglePreview(ServerLevel level, BlockPos wheel, ServerPlayer player) {
        // Using the same wheel again turns the preview off; a different wheel replaces the open
        // one.
        if (wheel.equals(PREVIEWS.get(player.getUUID()))) {
            stopPreview(player);
            player.displayClientMessage(Component.translatable("ship.onepiece.preview_off"), true);
            return;
        }
        PREVIEWS.put(player.getUUID(), wheel.immutable());
        preview(level, wheel, player, true);
    }

    /** Clear a player's preview, if one is open. */
    public static void stopPreview(ServerPlayer player) {
        if (PREVIEWS.remove(player.getUUID()) != null) {
            // Empty lists clear the outlines on the client.
            net.neoforged.neoforge.network.PacketDistributor.sendToPlayer(player,
                    new ShipNetwork.Preview(List.of(), List.of()));
        }
    }

    /**
     * Refresh every open preview once a second, dropping those whose player is gone, whose
     * wheel is gone, or whose player has moved too far away.
     */
    public static void refreshPreviews(net.minecraft.server.MinecraftServer server) {
        // Runs only every 20th server tick.
        if (PREVIEWS.isEmpty() || server.getTickCount() % 20 != 0) return;
        var it = PREVIEWS.entrySet().iterator();
        while (it.hasNext()) {
            var e = it.next();
            ServerPlayer player = server.getPlayerList().getPlayer(e.getKey());
            BlockPos wheel = e.getValue();
            if (player == null
                    || !(player.level().getBlockState(wheel).getBlock() instanceof ShipWheelBlock)
                    // more than 128 blocks from the wheel
                    || player.distanceToSqr(wheel.getCenter()) > 128.0 * 128.0) {
                // Removal goes through the iterator so the loop can continue over the map.
                it.remove();
                if (player != null) net.neoforged.neoforge.network.PacketDistributor.sendToPlayer(player,
                        new ShipNetwork.Preview(List.of(), List.of()));
                continue;
            }
            // A refresh is silent and sends only the outlines, with no chat messages.
            preview(player.serverLevel(), wheel, player, false);
        }
    }

    private static void preview(ServerLevel level, BlockPos wheel, ServerPlayer player, boolean report) {
        int max = ShipLimits.maxBlocks(level);
        List<BlockPos> found = scan(level, wheel, max);
        // unrigged sails are only looked for in a ship within the limit
        List<BlockPos> unrigged = found.size() > max ? java.util.List.of() : unriggedSails(level, found);
        net.neoforged.neoforge.network.PacketDistributor.sendToPlayer(player, new ShipNetwork.Preview(found, unrigged));
        if (!report) return;
        ShipStructure s = measure(level, found, wheel);
        if (found.size() > max) {
            player.displayClientMessage(Component.translatable("ship.onepiece.too_many", max), false);
        } else if (ShipLimits.grandLine(level)) {
            player.displayClientMessage(Component.translatable("ship.onepiece.preview_grand_line",
                    found.size(), s.length(), s.beam(), s.height()), false);
        } else {
            boolean fits = fitsReverseMountain(s);
            player.displayClientMessage(Component.translatable(fits ? "ship.onepiece.preview_fits" : "ship.onepiece.preview_too_big",
                    found.size(), s.length(), s.beam(), s.height(),
                    32, 13, 24), false);
        }
        // sail details only for a ship within the limit
        if (found.size() <= max) {
            player.displayClientMessage(Component.translatable("ship.onepiece.preview_sails",
                    s.sails().size(), formatSails((float) s.sailBonus())), false);
            if (!unrigged.isEmpty()) {
                player.displayClientMessage(Component.translatable("ship.onepiece.preview_unrigged"), false);
            }
            // only a notice: a ship without sails still assembles
            if (s.sails().isEmpty()) {
                player.displayClientMessage(Component.translatable("ship.onepiece.preview_no_sails"), false);
            }
        }
    }

    /** Whole numbers without a decimal, others to one decimal place. */
    private static String formatSails(float sails) {
        // Example: 3.0 shows as "3" and 1.5 as "1.5". Locale.ROOT keeps the point as the decimal
        // mark.
        return sails == Math.floor(sails)
                ? Integer.toString((int) sails)
                : String.format(java.util.Locale.ROOT, "%.1f", sails);
    }

    private static ShipStructure measure(ServerLevel level, List<BlockPos> found, BlockPos wheel) {
        ShipStructure s = new ShipStructure();
        // Positions are relative to the wheel, which sits at (0, 0, 0). No block-entity data is
        // needed to measure.
        for (BlockPos p : found) s.add(p.subtract(wheel), level.getBlockState(p), null);
        return s;
    }

    /**
     * The blocks of every sail among the found blocks that {@link SailCloth} does not count
     * as rigged.
     */
    private static List<BlockPos> unriggedSails(ServerLevel level, List<BlockPos> found) {
        List<BlockPos> bad = new ArrayList<>();
        Set<BlockPos> seen = new HashSet<>();
        for (BlockPos p : found) {
            // A block already collected with an earlier sail is not checked again.
            if (seen.contains(p) || !(level.getBlockState(p).getBlock() instanceof SailBlock)) continue;
            List<BlockPos> members = new ArrayList<>();
            boolean ok = SailCloth.rigged(level::getBlockState, p, members);
            seen.addAll(members);
            if (!ok) bad.addAll(members);
        }
        return bad;
    }

    private static boolean fitsReverseMountain(ShipStructure s) {
        return s.length() <= 32
                && s.beam() <= 13
                && s.height() <= 24;
    }

    /**
     * Assemble the ship: capture the structure, strip it from the world, and sit a
     * {@link ShipEntity} in the water where it stood.
     *
     * @return the new ship, or {@code null} if it could not sail
     */
    public static ShipEntity assemble(ServerLevel level, BlockPos wheel, Player player) {
        int max = ShipLimits.maxBlocks(level);
        List<BlockPos> found = scan(level, wheel, max);
        // Only the overflow case reaches limit + 1 blocks.
        if (found.size() > max) {
            player.displayClientMessage(Component.translatable("ship.onepiece.too_many", max), false);
            return null;
        }
        Set<BlockPos> inShip = new HashSet<>(found);

        ShipStructure s = measure(level, found, wheel);
        // The size limits apply only outside the Grand Line.
        if (!ShipLimits.grandLine(level) && !fitsReverseMountain(s)) {
            player.displayClientMessage(Component.translatable("ship.onepiece.too_big",
                    s.length(), s.beam(), s.height(),
                    32, 13, 24), false);
            return null;
        }

        // The waterline is the top of the water touching the bottom two layers of the hull.
        int waterTop = Integer.MIN_VALUE;
        // minY is relative to the wheel, so this is the world height of the hull's bottom layer.
        int lowest = wheel.getY() + s.minY;
        for (BlockPos p : found) {
            if (p.getY() > lowest + 1) continue;
            for (Direction d : new Direction[]{Direction.DOWN, Direction.NORTH, Direction.SOUTH,
                    Direction.EAST, Direction.WEST}) {
                BlockPos n = p.relative(d);
                // Water inside the ship's own blocks does not count.
                if (inShip.contains(n) || !level.getFluidState(n).is(FluidTags.WATER)) continue;
                BlockPos.MutableBlockPos m = n.mutable();
                while (level.getFluidState(m.above()).is(FluidTags.WATER)) m.move(Direction.UP);
                waterTop = Math.max(waterTop, m.getY() + 1);
            }
        }
        if (waterTop == Integer.MIN_VALUE) {
            player.displayClientMessage(Component.translatable("ship.onepiece.not_afloat"), false);
            return null;
        }
        // Example: a bottom layer at 62 with a waterTop of 63 gives a draft of 1; water lower than
        // the hull gives 0.
        int draft = Math.max(0, waterTop - lowest);

        ShipStructure ship = new ShipStructure();
        for (BlockPos p : found) {
            BlockState state = level.getBlockState(p);
            net.minecraft.nbt.CompoundTag be = null;
            BlockEntity entity = level.getBlockEntity(p);
            // Block entities are saved before anything is removed, so their contents travel with
            // the ship.
            if (entity != null) be = entity.saveWithFullMetadata(level.registryAccess());
            ship.add(p.subtract(wheel), state, be);
        }

        // remove the block entities, then clear the blocks from the top down without drops
        for (BlockPos p : found) level.removeBlockEntity(p);
        int flags = net.minecraft.world.level.block.Block.UPDATE_CLIENTS
                | net.minecraft.world.level.block.Block.UPDATE_KNOWN_SHAPE
                | net.minecraft.world.level.block.Block.UPDATE_SUPPRESS_DROPS;
        // Sorted by height, highest first. The subtraction cannot overflow within build height.
        found.sort((a, b) -> b.getY() - a.getY());
        for (BlockPos p : found) {
            BlockState was = level.getBlockState(p);
            // below the waterline, or waterlogged, the block becomes water
            boolean wet = p.getY() < waterTop
                    || was.hasProperty(net.minecraft.world.level.block.state.properties.BlockStateProperties.WATERLOGGED)
                    && was.getValue(net.minecraft.world.level.block.state.properties.BlockStateProperties.WATERLOGGED);
            level.setBlock(p, wet ? net.minecraft.world.level.block.Blocks.WATER.defaultBlockState()
                    : net.minecraft.world.level.block.Blocks.AIR.defaultBlockState(), flags);
        }

        // The ship sails the way the wheel faces.
        BlockState wheelState = ship.get(0, 0, 0);
        Direction bow = wheelState.hasProperty(
                net.minecraft.world.level.block.state.properties.BlockStateProperties.HORIZONTAL_FACING)
                ? wheelState.getValue(net.minecraft.world.level.block.state.properties.BlockStateProperties.HORIZONTAL_FACING)
                : player.getDirection();

        ShipEntity entity = ShipEntity.create(level, ship, bow, wheel, draft);
        if (entity == null) return null;
        level.addFreshEntity(entity);
        net.cynelix.OnePiece.LOGGER.info("{} set sail in a ship of {} blocks ({} x {} x {})",
                player.getName().getString(), ship.size(), ship.length(), ship.beam(), ship.height());
        player.displayClientMessage(Component.translatable("ship.onepiece.set_sail"), true);
        return entity;
    }

    /** Whether a block belongs on this ship, or stays behind as scenery. */
    static boolean partOfShip(BlockState state) {
        if (state.isAir()) return false;
        // Fluids, bubble columns, kelp and replaceable blocks such as tall grass stay behind and
        // also stop the search from spreading through them.
        if (state.is(Blocks.WATER) || state.is(Blocks.BUBBLE_COLUMN)) return false;
        if (state.is(Blocks.KELP) || state.is(Blocks.KELP_PLANT) || state.is(Blocks.LAVA)) return false;
        return !state.canBeReplaced();
    }
}
