/*
 * Defines a horizontally facing container block whose contents live in a
 * CannonballCrateBlockEntity made for each placed block. Using it on the server opens that
 * entity's menu, while the client only reports success. Removing it first drops whatever the
 * entity still holds, then lets the normal removal run.
 */
package net.cynelix.cannon;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Cassa di munizioni: si apre come un barile e i cannoni vicini ne prelevano le palle.
 */
public class CannonballCrateBlock extends HorizontalDirectionalBlock implements EntityBlock {

    public static final MapCodec<CannonballCrateBlock> CODEC = simpleCodec(CannonballCrateBlock::new);

    public CannonballCrateBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    /** Il fronte guarda chi la piazza. */
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Opposite of the placer's horizontal look, so a player looking north gets a crate whose
        // front faces south, toward them.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // The client only reports success, and the server alone opens the menu.
        if (level.isClientSide) {
            return InteractionResult.SUCCESS;
        }
        // If the block entity is absent or of another type, no menu opens, yet the use is still
        // consumed.
        if (level.getBlockEntity(pos) instanceof CannonballCrateBlockEntity crate) {
            player.openMenu(crate);
        }
        return InteractionResult.CONSUME;
    }

    /** Rompendola, le palle rimaste cadono a terra. */
    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // Drops items only when the new state is a different block, as dropContentsOnDestroy
        // checks; it runs before super.onRemove, which clears the block entity holding the items.
        Containers.dropContentsOnDestroy(state, newState, level, pos);
        super.onRemove(state, level, pos, newState, movedByPiston);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new CannonballCrateBlockEntity(pos, state);
    }
}
