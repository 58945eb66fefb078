/*
 * Each placed crate gets its own CrateBlockEntity, which holds the items; using the block on the
 * server opens that entity's menu, and replacing the block with another drops what the entity
 * holds before the entity goes away.
 */
package net.cynelix.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * A packing crate: two rows of storage that opens like a barrel.
 */
public class CrateBlock extends Block implements EntityBlock {
    public static final MapCodec<CrateBlock> CODEC = simpleCodec(CrateBlock::new);

    public CrateBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // On the client it only reports success so the arm swings; the menu is opened by the
        // server.
        if (level.isClientSide) return InteractionResult.SUCCESS;
        // If the block entity at pos is missing or of another type, nothing opens, but the use
        // still counts as handled.
        if (level.getBlockEntity(pos) instanceof CrateBlockEntity crate) player.openMenu(crate);
        return InteractionResult.CONSUME;
    }

    /** Breaking it spills what it holds. */
    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // This must run before super.onRemove, which takes away the block entity whose contents
        // are dropped; the helper drops only when the new state is a different block.
        Containers.dropContentsOnDestroy(state, newState, level, pos);
        super.onRemove(state, level, pos, newState, movedByPiston);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new CrateBlockEntity(pos, state);
    }
}
