/*
 * Places a pennant as a standing pole or as a thin plate against a wall, with the form fixed per
 * block instance by standing. The constructor builds one shape per horizontal direction, and
 * getShape picks it by FACING. Using the block without an item cycles STYLE through 0, 1 and 2,
 * wrapping back to 0.
 */
package net.cynelix.block;

import com.mojang.serialization.MapCodec;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class RoyalPennantBlock extends HorizontalDirectionalBlock {
    /**
     * The codec always rebuilds the wall form (standing false).
     */
    public static final MapCodec<RoyalPennantBlock> CODEC = simpleCodec(p -> new RoyalPennantBlock(p, false));
    public static final IntegerProperty STYLE = IntegerProperty.create("style", 0, 2);

    private final boolean standing;
    private final Map<Direction, VoxelShape> shapes;

    public RoyalPennantBlock(BlockBehaviour.Properties properties, boolean standing) {
        super(properties);
        this.standing = standing;
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(STYLE, 0));
        Map<Direction, VoxelShape> map = new EnumMap<>(Direction.class);
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            VoxelShape shape;
            if (standing) {
                // The standing form uses the same centred 4×16×4 pole for every direction.
                shape = Block.box(6, 0, 6, 10, 16, 10);
            } else {
                shape = switch (direction) {
                    case SOUTH -> Block.box(1, 0, 0, 15, 16, 3);
                    case EAST -> Block.box(0, 0, 1, 3, 16, 15);
                    case WEST -> Block.box(13, 0, 1, 16, 16, 15);
                    // The default case covers NORTH; each plate lies along the side opposite
                    // FACING, e.g. NORTH gives z 13–16.
                    default -> Block.box(1, 0, 13, 15, 16, 16);
                };
            }
            map.put(direction, shape);
        }
        shapes = map;
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, STYLE);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        Direction face = context.getClickedFace();
        // A wall pennant clicked onto a horizontal face faces away from that face; otherwise (top
        // or bottom faces, or the standing form) it faces the player.
        Direction facing = !standing && face.getAxis().isHorizontal()
                ? face : context.getHorizontalDirection().getOpposite();
        return defaultBlockState().setValue(FACING, facing);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return shapes.get(state.getValue(FACING));
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // A standing pennant collides only with a thinner 2×2 pole; a wall pennant has no
        // collision.
        return standing ? Block.box(7, 0, 7, 9, 16, 9) : Shapes.empty();
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // Only the server changes the state; sidedSuccess reports success on both sides.
        if (!level.isClientSide) level.setBlock(pos, state.cycle(STYLE), Block.UPDATE_ALL);
        return InteractionResult.sidedSuccess(level.isClientSide);
    }
}
