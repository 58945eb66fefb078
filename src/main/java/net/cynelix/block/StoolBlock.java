/*
 * Adds a decorative stool; using it without an item seats the player through SeatEntity.sit at the
 * top of the stool's shape.
 */
package net.cynelix.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.cynelix.entity.SeatEntity;

public class StoolBlock extends DecorBlock implements SeatEntity.Seat {
    /**
     * The codec's default shape is 8×13×8 and centred, giving a seat height of 13/16 = 0.8125.
     */
    public static final MapCodec<StoolBlock> CODEC = simpleCodec(p -> new StoolBlock(p, box(4, 0, 4, 12, 13, 12)));

    private final double height;

    public StoolBlock(BlockBehaviour.Properties properties, VoxelShape shape) {
        super(properties, shape);
        // The top of the shape in block units, read once so seatHeight needs no shape lookup.
        height = shape.max(Direction.Axis.Y);
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }

    @Override
    public double seatHeight() {
        return height;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        return SeatEntity.sit(level, pos, state, player, seatHeight());
    }
}
