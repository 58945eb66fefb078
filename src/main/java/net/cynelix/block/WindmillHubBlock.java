package net.cynelix.block;

import com.mojang.serialization.MapCodec;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

/**
 * The axle of a windmill; the wheel turns about FACING. Its block entity scans and turns the wheel.
 *
 * <p>SPINNING is shared by every windmill part: set, the part is hidden (drawn by the hub's
 * renderer instead, with no shape of its own).
 */
public class WindmillHubBlock extends HorizontalDirectionalBlock implements EntityBlock {
    public static final MapCodec<WindmillHubBlock> CODEC = simpleCodec(WindmillHubBlock::new);
    public static final BooleanProperty SPINNING = BooleanProperty.create("spinning");

    /**
     * How far from a part its hub can be along each axis of the wheel's plane: the scan floods no
     * further than 16.
     */
    private static final int REACH = 16;

    public WindmillHubBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(SPINNING, false));
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, SPINNING);
    }

    /** True for a windmill part taken into a turning wheel. */
    public static boolean hidden(BlockState state) {
        return state.hasProperty(SPINNING) && state.getValue(SPINNING);
    }

    /**
     * Clears SPINNING on a hidden part that no hub turns any more (the wheel stopped while the
     * part was unloaded, say). The hub sits in the part's plane, so only the two vertical planes
     * through the part are searched.
     */
    public static void unstick(BlockState state, ServerLevel level, BlockPos pos) {
        if (!hidden(state)) return;
        for (int dy = -REACH; dy <= REACH; dy++) {
            for (int d = -REACH; d <= REACH; d++) {
                if (level.getBlockEntity(pos.offset(d, dy, 0)) instanceof WindmillHubBlockEntity hub && hub.turns(pos)) return;
                if (d != 0 && level.getBlockEntity(pos.offset(0, dy, d)) instanceof WindmillHubBlockEntity hub && hub.turns(pos)) return;
            }
        }
        level.setBlock(pos, state.setValue(SPINNING, false), Block.UPDATE_CLIENTS);
    }

    /** Faces the player placing it. */
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        // The turning hub is drawn by its renderer.
        return hidden(state) ? RenderShape.INVISIBLE : RenderShape.MODEL;
    }

    /** Taking the hub away stops the wheel, so its parts show again. */
    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        if (!newState.is(this) && level.getBlockEntity(pos) instanceof WindmillHubBlockEntity hub) {
            hub.stop(level);
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new WindmillHubBlockEntity(pos, state);
    }

    /** The server runs the wheel; the client runs the same motion between syncs. */
    @Override
    @Nullable
    @SuppressWarnings("unchecked")
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        if (type != ModBlocks.WINDMILL_HUB_ENTITY.get()) return null;
        BlockEntityTicker<WindmillHubBlockEntity> ticker = level.isClientSide
                ? (l, p, s, hub) -> hub.clientTick()
                : (l, p, s, hub) -> hub.serverTick();
        return (BlockEntityTicker<T>) ticker;
    }
}
