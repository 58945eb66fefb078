package net.cynelix.item;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.LodestoneTracker;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.cynelix.block.EternalLogPoseBlockEntity;
import net.cynelix.block.ModBlocks;
import net.cynelix.worldgen.DawnIsland;
import net.cynelix.worldgen.IslandField;
import net.cynelix.worldgen.RedLineLayout;

/**
 * The Log Pose. The needle turns to the nearest island this pose has not logged yet.
 *
 * An island is logged once the holder stands on land within 1.15× its radius. The whole
 * Twin Capes region is one destination. Once every island in the wider scan is logged,
 * the pose forgets all but the ones it is standing at and points onward again.
 *
 * The Eternal variant is attuned once to a fixed position and can be placed as a block.
 */
public class LogPoseItem extends Item {
    /**
     * Each dimension key maps to a flat array of pairs, e.g. two islands give [x1, z1, x2, z2];
     * the read loop below depends on that pairing.
     */
    private static final String LOGGED = "onepiece_logged_islands"; // dimId -> int[(x,z)…] of visited islands
    private static final String TOTAL  = "onepiece_islands_total";  // islands logged over the pose's lifetime
    private final boolean eternal;

    public LogPoseItem(boolean eternal, Properties props) {
        super(props);
        this.eternal = eternal;
    }

    public boolean eternal() {
        return eternal;
    }

    /** The fixed destination an Eternal Log Pose points at, if it has been attuned. */
    public static Optional<GlobalPos> target(ItemStack stack) {
        LodestoneTracker tracker = stack.get(DataComponents.LODESTONE_TRACKER);
        return tracker == null ? Optional.empty() : tracker.target();
    }

    @Override
    public void inventoryTick(ItemStack stack, Level level,
                              Entity entity, int slot, boolean selected) {
        // The Eternal Log Pose keeps the target it was attuned to; only the ordinary
        // pose follows the islands, once a second on the server.
        if (eternal) return;
        // Only the server writes the data components, and the stack then reaches the client from
        // there. 20 ticks make one second.
        if (!(level instanceof ServerLevel sl) || entity.tickCount % 20 != 0) return;
        String dim = level.dimension().location().toString();

        // Islands within three grid cells of the holder.
        List<int[]> nearby = islandsAround(sl, entity.getBlockX(), entity.getBlockZ(), 3);

        // Log every island whose reach we stand in while on land. A logged island is
        // never picked again, so the needle moves on to the next unseen one.
        if (onLand(entity)) {
            for (int[] r : nearby) {
                // r is {x, z, radius}. An island of radius 200 counts as reached within 230 blocks
                // of its centre, measured flat on x and z.
                if (Math.hypot(r[0] - entity.getX(), r[1] - entity.getZ()) > r[2] * 1.15) continue;
                // Without this check a second visit would append the same pair again and count it
                // twice in TOTAL.
                if (logged(stack, dim, r)) continue;
                CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> {
                    CompoundTag all = tag.getCompound(LOGGED);
                    // A missing dimension entry reads as an empty array, so the first island in a
                    // dimension starts from length 0.
                    int[] cur = all.getIntArray(dim);
                    int[] nu = Arrays.copyOf(cur, cur.length + 2);
                    nu[cur.length] = r[0];
                    nu[cur.length + 1] = r[1];
                    all.putIntArray(dim, nu);
                    // getCompound hands back a detached new compound when the key is absent, so it
                    // has to be put back for the first entry to stick.
                    tag.put(LOGGED, all);
                    tag.putInt(TOTAL, tag.getInt(TOTAL) + 1);
                });
                // Any entity carrying the pose logs islands; only players get the message and the
                // chime.
                if (entity instanceof Player p) {
                    p.displayClientMessage(Component.translatable("item.onepiece.log_pose.logged"), true);
                    level.playSound(null, entity.blockPosition(),
                            SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 0.8F, 1.4F);
                }
            }
        }

        // This runs after logging, so an island logged on this same tick is already passed over.
        BlockPos near = nearestUnlogged(stack, dim, nearby, entity.getX(), entity.getZ());
        if (near == null) {
            // Every nearby island is logged. Widen the scan; if everything there is logged
            // too, reset: keep only the islands whose reach we stand in and forget the
            // rest, then point at the nearest of those again.
            List<int[]> beyond = islandsAround(sl, entity.getBlockX(), entity.getBlockZ(), 7);
            near = nearestUnlogged(stack, dim, beyond, entity.getX(), entity.getZ());
            List<int[]> keep = new ArrayList<>();
            // This runs whether or not the holder is on land, unlike logging.
            for (int[] r : beyond) if (Math.hypot(r[0] - entity.getX(), r[1] - entity.getZ()) <= r[2] * 1.15) keep.add(r);
            // With no islands in range at all, or with every one of them within reach, nothing is
            // reset. near stays null and the needle is cleared below.
            if (near == null && keep.size() < beyond.size()) {
                CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> {
                    CompoundTag all = tag.getCompound(LOGGED);
                    // The list for this dimension is replaced outright; lists kept for other
                    // dimensions are left as they are.
                    int[] l = new int[keep.size() * 2];
                    for (int i = 0; i < keep.size(); i++) { l[i * 2] = keep.get(i)[0]; l[i * 2 + 1] = keep.get(i)[1]; }
                    all.putIntArray(dim, l);
                    tag.put(LOGGED, all);
                    // TOTAL is left untouched on reset, so the tooltip count never shrinks.
                });
                // At least one island in the wider scan lies out of reach and is now unlogged,
                // so this finds a target.
                near = nearestUnlogged(stack, dim, beyond, entity.getX(), entity.getZ());
                if (entity instanceof Player p) {
                    p.displayClientMessage(Component.translatable("item.onepiece.log_pose.reset"), true);
                    level.playSound(null, entity.blockPosition(), SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.PLAYERS, 0.8F, 1.0F);
                }
            }
        }

        Optional<GlobalPos> now = near == null
                ? Optional.empty()
                : Optional.of(GlobalPos.of(level.dimension(), near));
        // The component is only written when the target changes, so the stack isn't replaced every
        // second while the needle holds still.
        if (!target(stack).equals(now)) {
            if (now.isEmpty()) stack.remove(DataComponents.LODESTONE_TRACKER);
            else stack.set(DataComponents.LODESTONE_TRACKER, new LodestoneTracker(now, false));
        }
    }

    /** Standing on solid, dry ground, out of water and not riding anything. */
    private static boolean onLand(Entity entity) {
        if (!entity.onGround() || entity.isInWater() || entity.isPassenger()) return false;
        // 0.2 below the feet reaches the block being stood on, since feet resting on a block's top
        // sit at the bottom of the block above.
        BlockPos below = BlockPos.containing(entity.getX(), entity.getY() - 0.2D, entity.getZ());
        return entity.level().getFluidState(below).isEmpty()
                && !entity.level().getBlockState(below).isAir();
    }

    private static boolean logged(ItemStack stack, String dim, int[] r) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        if (data == null) return false;
        int[] list = data.copyTag().getCompound(LOGGED).getIntArray(dim);
        // i + 1 < length ignores a trailing unpaired value.
        for (int i = 0; i + 1 < list.length; i += 2)
            if (list[i] == r[0] && list[i + 1] == r[1]) return true;
        return false;
    }

    /**
     * How many islands this pose has logged. Takes the larger of the stored entries and
     * the lifetime total, so a reset never lowers it.
     */
    private static int loggedCount(ItemStack stack) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        if (data == null) return 0;
        CompoundTag tag = data.copyTag();
        CompoundTag all = tag.getCompound(LOGGED);
        int n = 0;
        // Pairs are summed across all dimensions.
        for (String k : all.getAllKeys()) n += all.getIntArray(k).length / 2;
        return Math.max(n, tag.getInt(TOTAL));
    }

    /**
     * The nearest island in the list this pose hasn't logged yet, or null when every one
     * of them has been logged.
     */
    private static BlockPos nearestUnlogged(ItemStack stack, String dim, List<int[]> nearby,
                                             double x, double z) {
        int[] best = null;
        double bestD = Double.MAX_VALUE;
        for (int[] r : nearby) {
            double d = Math.hypot(r[0] - x, r[1] - z);
            // Strict < lets the earlier island in the list win a tie.
            if (d < bestD && !logged(stack, dim, r)) { best = r; bestD = d; }
        }
        // Islands carry only x and z, so the height is fixed at 63.
        return best == null ? null : new BlockPos(best[0], 63, best[1]);
    }

    /** An attuned Eternal Log Pose can be placed as a block that keeps its target. */
    @Override
    public InteractionResult useOn(UseOnContext ctx) {
        ItemStack stack = ctx.getItemInHand();
        // PASS lets an unattuned Eternal pose fall through to use(), which attunes it.
        if (!eternal || target(stack).isEmpty()) return InteractionResult.PASS;
        BlockPlaceContext place = new BlockPlaceContext(ctx);
        if (!place.canPlace()) return InteractionResult.FAIL;
        Level level = ctx.getLevel();
        BlockPos pos = place.getClickedPos();
        BlockState state = ModBlocks.ETERNAL_LOG_POSE.get().getStateForPlacement(place);
        if (state == null || !state.canSurvive(level, pos)) return InteractionResult.FAIL;
        if (!level.isClientSide) {
            // Flag 11 updates neighbours, sends the change to clients and redraws at once.
            level.setBlock(pos, state, 11);
            // The target is set after placement, and the update is re-sent afterwards so clients
            // receive the block entity with its target.
            if (level.getBlockEntity(pos) instanceof EternalLogPoseBlockEntity tracker)
                tracker.setTarget(target(stack));
            level.sendBlockUpdated(pos, state, state, 3);
            level.playSound(null, pos, SoundEvents.GLASS_PLACE, SoundSource.BLOCKS, 1.0F, 1.1F);
            // Creative players keep the item; with no player the item is always used up.
            if (ctx.getPlayer() == null || !ctx.getPlayer().getAbilities().instabuild)
                stack.shrink(1);
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(
            Level level, Player player,
            InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (!eternal) return InteractionResultHolder.pass(stack);
        if (!level.isClientSide) {
            Optional<GlobalPos> existing = target(stack);
            // Attunement happens once; later uses only report the locked X and Z.
            if (existing.isPresent()) {
                BlockPos pos = existing.get().pos();
                player.displayClientMessage(Component.translatable(
                        "item.onepiece.eternal_log_pose.locked", pos.getX(), pos.getZ()), true);
            } else {
                // This attunes to the player's own block position in the current dimension.
                stack.set(DataComponents.LODESTONE_TRACKER, new LodestoneTracker(
                        Optional.of(GlobalPos.of(level.dimension(), player.blockPosition())),
                        false));
                player.displayClientMessage(Component.translatable(
                        "item.onepiece.eternal_log_pose.attuned"), true);
                level.playSound(null, player.blockPosition(), SoundEvents.AMETHYST_BLOCK_RESONATE,
                        SoundSource.PLAYERS, 1.0F, 1.2F);
            }
        }
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext ctx, List<Component> tip,
                                TooltipFlag flag) {
        if (!eternal) {
            tip.add(Component.translatable("item.onepiece.log_pose.desc").withStyle(ChatFormatting.GRAY));
            int logged = loggedCount(stack);
            // The count line stays hidden until at least one island is logged.
            if (logged > 0) tip.add(Component.translatable("item.onepiece.log_pose.count", logged)
                    .withStyle(ChatFormatting.GOLD));
            return;
        }
        Optional<GlobalPos> target = target(stack);
        if (target.isPresent()) {
            BlockPos pos = target.get().pos();
            tip.add(Component.translatable("item.onepiece.eternal_log_pose.points",
                    pos.getX(), pos.getY(), pos.getZ()).withStyle(ChatFormatting.GOLD));
            tip.add(Component.translatable("item.onepiece.eternal_log_pose.place")
                    .withStyle(ChatFormatting.GRAY));
        } else {
            tip.add(Component.translatable("item.onepiece.eternal_log_pose.desc")
                    .withStyle(ChatFormatting.GRAY));
        }
    }

    /** Every known island within {@code cells} grid steps of a point: {x, z, radius} triples. */
    public static List<int[]> islandsAround(ServerLevel level, int x, int z, int cells) {
        List<int[]> out = new ArrayList<>();
        RedLineLayout layout = RedLineLayout.forLevel(level);
        if (layout == null) return out;
        // The Twin Capes layout is a single destination whatever the scan size: radius 200,
        // reached within 230 blocks.
        if (layout == RedLineLayout.TWIN_CAPES) {
            out.add(new int[]{0, -90, 200});
            return out;
        }
        out.addAll(IslandField.islandsNear(layout, x, z, cells));
        // The island at the origin and Dawn Island are added on every scan whatever cells is, so
        // the needle can point well beyond the grid scan.
        out.add(new int[]{0, 0, 45});
        DawnIsland dawn = layout.dawnIsland();
        if (dawn != null) out.add(new int[]{dawn.cx, dawn.cz, 190});
        return out;
    }
}
