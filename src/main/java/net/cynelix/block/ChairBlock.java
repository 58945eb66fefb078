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
 * A wooden chair: a seat with a backrest behind the sitter, who faces FACING. Players sit with an
 * empty hand, and villagers find it as a seat.
 */
public class ChairBlock extends DecorBlock implements SeatEntity.Seat {
    public static final MapCodec<ChairBlock> CODEC = simpleCodec(ChairBlock::new);

    /**
     * Seat 9 pixels up; the backrest rises from it along the south edge (for NORTH).
     */
    private static final double SEAT = 9.0 / 16.0;

    public ChairBlock(BlockBehaviour.Properties properties) {
        super(properties, Shapes.or(Block.box(2, 0, 2, 14, 9, 14), Block.box(2, 9, 12, 14, 16, 14)));
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }

    @Override
    public double seatHeight() {
        return SEAT;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        return SeatEntity.sit(level, pos, state, player, seatHeight());
    }
}
