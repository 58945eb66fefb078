package net.cynelix.block;

import com.mojang.serialization.MapCodec;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A decoration that faces the player who places it. The shape is given for FACING = NORTH and is
 * turned with the block.
 */
public class DecorBlock extends HorizontalDirectionalBlock {

    /**
     * The codec has no shape to read, so a codec-built decoration is a full cube.
     */
    public static final MapCodec<DecorBlock> CODEC = simpleCodec(p -> new DecorBlock(p, Shapes.block()));

    private final Map<Direction, VoxelShape> shapes;

    public DecorBlock(BlockBehaviour.Properties properties, VoxelShape shape) {
        super(properties);
        Map<Direction, VoxelShape> map = new EnumMap<>(Direction.class);
        for (Direction d : Direction.Plane.HORIZONTAL) map.put(d, turn(shape, d));
        shapes = map;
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
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return shapes.get(state.getValue(FACING));
    }

    /**
     * Turns a shape drawn for NORTH to face the given way, a quarter turn clockwise (seen from
     * above) per step from NORTH: EAST one, SOUTH two, WEST three.
     */
    static VoxelShape turn(VoxelShape north, Direction facing) {
        int quarters = switch (facing) {
            case EAST -> 1;
            case SOUTH -> 2;
            case WEST -> 3;
            default -> 0;
        };
        VoxelShape out = Shapes.empty();
        for (AABB b : north.toAabbs()) {
            double x0 = b.minX, z0 = b.minZ, x1 = b.maxX, z1 = b.maxZ;
            for (int i = 0; i < quarters; i++) {
                // A clockwise quarter turn about the centre sends (x, z) to (1 - z, x).
                double nx0 = 1 - z1, nx1 = 1 - z0;
                z0 = x0;
                z1 = x1;
                x0 = nx0;
                x1 = nx1;
            }
            out = Shapes.or(out, Shapes.box(x0, b.minY, z0, x1, b.maxY, z1));
        }
        return out;
    }
}
