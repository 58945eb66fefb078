/*
 * Defines a seat block whose shape is a cushion base with a high back. An empty-handed use passes
 * the level, position, state and player to SeatEntity.sit together with the cushion height.
 */
package net.cynelix.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.Shapes;
import net.cynelix.entity.SeatEntity;

/**
 * The royal throne: a seat with a high back, facing FACING. Players may sit on it; villagers leave
 * it for the King.
 */
public class RoyalThroneBlock extends DecorBlock implements SeatEntity.Seat {
    public static final MapCodec<RoyalThroneBlock> CODEC = simpleCodec(RoyalThroneBlock::new);

    /** The cushion is 8 pixels up. */
    private static final double SEAT = 8.0 / 16.0;

    public RoyalThroneBlock(BlockBehaviour.Properties properties) {
        // Two boxes: the base fills the 1 to 15 square up to 8 pixels, and the back rises from 8
        // to 16 pixels along z 12 to 15.
        super(properties, Shapes.or(Block.box(1, 0, 1, 15, 8, 15), Block.box(1, 8, 12, 15, 16, 15)));
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }

    @Override
    public double seatHeight() {
        // 8 / 16 gives 0.5, half a block up.
        return SEAT;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // Whatever SeatEntity.sit returns is passed back as the interaction result.
        return SeatEntity.sit(level, pos, state, player, seatHeight());
    }
}
