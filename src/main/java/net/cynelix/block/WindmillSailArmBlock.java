/*
 * A thin arm piece with a facing and a side for its cloth, placed so it faces the player who sets
 * it down. The hub's scan counts it as an arm, and the hub's start and stop switch its SPINNING
 * property on and off. While WindmillHubBlock.hidden reports true for its state, it renders
 * nothing, has an empty shape, and random ticks pass it to WindmillHubBlock.unstick. Otherwise it
 * draws its model and has a slab shape that follows its facing.
 */
package net.cynelix.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A windmill arm piece with cloth attached. Counts as an arm when the hub
 * scans, and is hidden while the wheel spins.
 */
public class WindmillSailArmBlock extends HorizontalDirectionalBlock {

    /**
     * Built from the block properties alone, so every other state value comes from the default
     * state registered in the constructor.
     */
    public static final MapCodec<WindmillSailArmBlock> CODEC =
            simpleCodec(WindmillSailArmBlock::new);

    // Which side the cloth hangs on.
    public static final EnumProperty<Cloth> CLOTH =
            EnumProperty.create("cloth", Cloth.class);

    // A four-pixel slab through the middle of the block, per axis.
    private static final VoxelShape NS = Block.box(0, 0, 6, 16, 16, 10);
    private static final VoxelShape EW = Block.box(6, 0, 0, 10, 16, 16);

    /**
     * Serialized names are the lowercase constant names, so LEFT appears as "left" in the cloth
     * property.
     */
    public enum Cloth implements StringRepresentable {
        LEFT, RIGHT, UP, DOWN;
        @Override
        public String getSerializedName() { return name().toLowerCase(); }
    }

    public WindmillSailArmBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any()
                .setValue(FACING, Direction.NORTH)
                .setValue(CLOTH, Cloth.LEFT)
                .setValue(WindmillHubBlock.SPINNING, false));
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // SPINNING must be declared here because the hub's part() sets it on every scanned arm
        // piece without checking for it first, and setValue throws for a property the state lacks.
        builder.add(FACING, CLOTH, WindmillHubBlock.SPINNING);
    }

    /**
     * Cloth keeps its default LEFT; only the facing comes from the player's look direction,
     * reversed.
     */
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Faces the player placing it.
        return defaultBlockState()
                .setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        // The spinning wheel draws it while it is hidden.
        return WindmillHubBlock.hidden(state) ? RenderShape.INVISIBLE : RenderShape.MODEL;
    }

    /**
     * Only hidden states take random ticks, so visible pieces cost nothing per tick.
     */
    @Override
    protected boolean isRandomlyTicking(BlockState state) {
        return WindmillHubBlock.hidden(state);
    }

    @Override
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        WindmillHubBlock.unstick(state, level, pos);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        if (WindmillHubBlock.hidden(state)) return Shapes.empty();
        // A facing along the Z axis, north or south, gets NS: full width in X and four pixels
        // thick in Z.
        return state.getValue(FACING).getAxis() == Direction.Axis.Z ? NS : EW;
    }
}
