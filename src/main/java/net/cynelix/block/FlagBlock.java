/*
 * Places a thin vertical flag panel that faces one horizontal direction. It waves whenever a
 * FlagPoleBlock stands on its hoist side, which is the side counter-clockwise of its facing.
 * Placement either attaches the flag to a clicked pole face or turns it back toward the player.
 * After that, neighbour updates on the hoist side keep waving in step with the pole. Each block
 * carries a fixed texture location and creates a FlagBlockEntity.
 */
package net.cynelix.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class FlagBlock extends HorizontalDirectionalBlock implements EntityBlock {

    /**
     * The codec can rebuild only from properties, so a codec-built flag always gets the white wool
     * texture, not the one passed to the constructor.
     */
    public static final MapCodec<FlagBlock> CODEC = simpleCodec(p -> new FlagBlock(p,
        ResourceLocation.withDefaultNamespace("block/white_wool")));
    public static final BooleanProperty WAVING = BooleanProperty.create("waving");
    /**
     * Each shape is two pixels thick through the middle of the block. NS spans the X axis for
     * north or south facing; EW spans Z for east or west.
     */
    private static final VoxelShape NS = Block.box(0, 0, 7, 16, 16, 9);
    private static final VoxelShape EW = Block.box(7, 0, 0, 9, 16, 16);

    /**
     * The texture is not part of the block state and stays fixed for this block instance.
     */
    private final ResourceLocation texture;

    public FlagBlock(BlockBehaviour.Properties properties, ResourceLocation texture) {
        super(properties);
        this.texture = texture;
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(WAVING, false));
    }

    public ResourceLocation texture() {
        return texture;
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, WAVING);
    }

    /**
     * This is the side the pole is expected on. For example, facing north gives west, and facing
     * east gives north.
     */
    public static Direction hoist(BlockState state) {
        return state.getValue(FACING).getCounterClockWise();
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        Direction clicked = context.getClickedFace();
        BlockPos against = context.getClickedPos().relative(clicked.getOpposite());
        // Clicking the side of a pole attaches the flag to it. Example: clicked face east puts the
        // pole to the west. Facing becomes west's clockwise turn, north, whose hoist is west
        // again, which is the pole.
        if (clicked.getAxis().isHorizontal()
                && context.getLevel().getBlockState(against).getBlock() instanceof FlagPoleBlock) {
            return defaultBlockState()
                    .setValue(FACING, clicked.getOpposite().getClockWise())
                    .setValue(WAVING, true);
        }
        // Otherwise the flag faces back toward the player and waves only if a pole already sits on
        // its hoist side.
        BlockState state = defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
        BlockState beside = context.getLevel().getBlockState(context.getClickedPos().relative(hoist(state)));
        return state.setValue(WAVING, beside.getBlock() instanceof FlagPoleBlock);
    }

    @Override
    protected BlockState updateShape(BlockState state, Direction dir, BlockState neighbor, LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        // Only changes on the hoist side matter. Losing the pole sets waving to false but keeps
        // the flag in place.
        if (dir == hoist(state)) {
            return state.setValue(WAVING, neighbor.getBlock() instanceof FlagPoleBlock);
        }
        return super.updateShape(state, dir, neighbor, level, pos, neighborPos);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // North and south lie on the Z axis, which selects the panel that is thin along Z.
        return state.getValue(FACING).getAxis() == Direction.Axis.Z ? NS : EW;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new FlagBlockEntity(pos, state);
    }
}
