package net.cynelix.block;

import com.mojang.serialization.MapCodec;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * The forge hearth. It is FORMED while forge bricks fill all eight blocks around it on its own
 * layer, and only a formed forge works. LIT shows it burning, and the bricks of its ring glow with
 * it.
 */
public class ForgeBlock extends Block implements EntityBlock {
    public static final MapCodec<ForgeBlock> CODEC = simpleCodec(ForgeBlock::new);
    public static final BooleanProperty FORMED = BooleanProperty.create("formed");
    public static final BooleanProperty LIT = BlockStateProperties.LIT;

    /** The hearth's top, where ForgeFireRenderer lays the fire bed. */
    private static final VoxelShape SHAPE = Block.box(0, 0, 0, 16, 10.5, 16);

    public ForgeBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(FORMED, false).setValue(LIT, false));
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FORMED, LIT);
    }

    /** Whether forge bricks fill the eight blocks around pos on its layer. */
    public static boolean formed(BlockGetter level, BlockPos pos) {
        for (int dx = -1; dx <= 1; dx++) for (int dz = -1; dz <= 1; dz++) {
            if (dx == 0 && dz == 0) continue;
            if (!(level.getBlockState(pos.offset(dx, 0, dz)).getBlock() instanceof ForgeBrickBlock)) return false;
        }
        return true;
    }

    /** Brings FORMED in line with the ring and gives back the state the forge now has. */
    static BlockState check(Level level, BlockPos pos, BlockState state) {
        boolean formed = formed(level, pos);
        if (state.getValue(FORMED) == formed) return state;
        BlockState now = state.setValue(FORMED, formed);
        level.setBlock(pos, now, Block.UPDATE_ALL);
        return now;
    }

    /** Lights or puts out the forge and the bricks of its ring. */
    public static void setLit(Level level, BlockPos pos, BlockState state, boolean lit) {
        level.setBlock(pos, state.setValue(LIT, lit), Block.UPDATE_ALL);
        for (int dx = -1; dx <= 1; dx++) for (int dz = -1; dz <= 1; dz++) {
            BlockPos p = pos.offset(dx, 0, dz);
            BlockState brick = level.getBlockState(p);
            if (brick.getBlock() instanceof ForgeBrickBlock && brick.getValue(ForgeBrickBlock.LIT) != lit) {
                level.setBlock(p, brick.setValue(ForgeBrickBlock.LIT, lit), Block.UPDATE_ALL);
            }
        }
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        return defaultBlockState().setValue(FORMED, formed(context.getLevel(), context.getClickedPos()));
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (level.isClientSide) return InteractionResult.SUCCESS;
        if (level.getBlockEntity(pos) instanceof ForgeBlockEntity forge) player.openMenu(forge);
        return InteractionResult.CONSUME;
    }

    /** Breaking it spills its slots and puts out its ring. */
    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        if (!state.is(newState.getBlock())) {
            Containers.dropContentsOnDestroy(state, newState, level, pos);
            for (int dx = -1; dx <= 1; dx++) for (int dz = -1; dz <= 1; dz++) {
                BlockPos p = pos.offset(dx, 0, dz);
                BlockState brick = level.getBlockState(p);
                if (brick.getBlock() instanceof ForgeBrickBlock && brick.getValue(ForgeBrickBlock.LIT)) {
                    level.setBlock(p, brick.setValue(ForgeBrickBlock.LIT, false), Block.UPDATE_ALL);
                }
            }
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ForgeBlockEntity(pos, state);
    }

    /**
     * The forge works on the server only. Each tick the ring is checked first, so a ring broken or
     * finished since the last tick counts at once.
     */
    @Override
    @Nullable
    @SuppressWarnings("unchecked")
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        if (level.isClientSide || type != ModBlocks.FORGE_ENTITY.get()) return null;
        BlockEntityTicker<ForgeBlockEntity> ticker =
                (l, p, s, forge) -> ForgeBlockEntity.serverTick(l, p, check(l, p, s), forge);
        return (BlockEntityTicker<T>) ticker;
    }
}
