/*
 * Defines a small floor block with a horizontal facing and a block entity. The block's own model
 * is hidden, so its look comes from the renderer reading that entity, while the block still
 * supplies a fixed hitbox. Placement turns the pouch to face the player.
 */
package net.cynelix.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A small pouch of coins standing on the floor. MoneyPouchRenderer draws it, turned by FACING.
 */
public class MoneyPouchBlock extends HorizontalDirectionalBlock implements EntityBlock {
    public static final MapCodec<MoneyPouchBlock> CODEC = simpleCodec(MoneyPouchBlock::new);

    /**
     * An 8 by 8 pixel square centred in the block (4 to 12 on x and z), 9 pixels tall. Being
     * square about the centre, it serves every facing unchanged.
     */
    private static final VoxelShape SHAPE = Block.box(4, 0, 4, 12, 9, 12);

    public MoneyPouchBlock(BlockBehaviour.Properties properties) {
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

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Facing is opposite to the way the placer looks, so a player looking north sets FACING to
        // SOUTH.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        // INVISIBLE stops any block model being drawn, leaving the pouch's look entirely to its
        // renderer.
        return RenderShape.INVISIBLE;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Each placed pouch gets its own block entity for the renderer to draw from.
        return new MoneyPouchBlockEntity(pos, state);
    }
}
