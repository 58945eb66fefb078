package net.cynelix.block;

import com.mojang.serialization.MapCodec;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoorHingeSide;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * The anchor of a gate leaf, at its hinge foot, cell (0, 0) at height 0. KingdomGateRenderer draws
 * the whole leaf from here; the rest of the leaf's room is filled with KingdomGatePartBlock cells
 * (see parts). Like its parts, it is invisible and can't be mined.
 */
public class KingdomGateBlock extends HorizontalDirectionalBlock implements EntityBlock {
    public static final MapCodec<KingdomGateBlock> CODEC = simpleCodec(KingdomGateBlock::new);
    /** Which side the hinge is on, as for doors; the part blocks carry the same property. */
    public static final EnumProperty<DoorHingeSide> HINGE = BlockStateProperties.DOOR_HINGE;

    public KingdomGateBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(HINGE, DoorHingeSide.LEFT));
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, HINGE);
    }

    /** The side the leaf hangs from, the same way KingdomGatePartBlock.offset steps. */
    public static Direction hingeWay(BlockState state) {
        Direction facing = state.getValue(FACING);
        return state.getValue(HINGE) == DoorHingeSide.RIGHT ? facing.getClockWise() : facing.getCounterClockWise();
    }

    /**
     * Every part block a leaf anchored at anchor needs, by position: for each cell the leaf
     * crosses, a column of its height, each block knowing its cell. The anchor's own spot is left
     * out.
     */
    public static Map<BlockPos, BlockState> parts(BlockPos anchor, BlockState state) {
        Direction facing = state.getValue(FACING);
        DoorHingeSide hinge = state.getValue(HINGE);
        BlockState part = ModBlocks.KINGDOM_GATE_PART.get().defaultBlockState()
                .setValue(FACING, facing).setValue(HINGE, hinge);
        Map<BlockPos, BlockState> out = new LinkedHashMap<>();
        for (int[] cell : KingdomGatePartBlock.cells()) {
            for (int y = 0; y < cell[2]; y++) {
                if (cell[0] == 0 && cell[1] == 0 && y == 0) continue;
                out.put(anchor.offset(KingdomGatePartBlock.offset(facing, hinge, cell[0], cell[1], y)),
                        part.setValue(KingdomGatePartBlock.IN, cell[0]).setValue(KingdomGatePartBlock.ACROSS, cell[1]));
            }
        }
        return out;
    }

    /** A player may place a gate leaf where all its parts fit. */
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        BlockState state = defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
        for (BlockPos p : parts(context.getClickedPos(), state).keySet()) {
            if (!context.getLevel().getBlockState(p).canBeReplaced(context)) return null;
        }
        return state;
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        parts(pos, state).forEach((p, s) -> level.setBlock(p, s, Block.UPDATE_ALL));
    }

    /** Mirroring also swaps the hinge, as for the parts. */
    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        BlockState s = super.mirror(state, mirror);
        if (mirror == Mirror.NONE) return s;
        return s.setValue(HINGE, s.getValue(HINGE) == DoorHingeSide.LEFT ? DoorHingeSide.RIGHT : DoorHingeSide.LEFT);
    }

    /** The anchor cell's slice of the leaf, as a part block would have. */
    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return KingdomGatePartBlock.slice(state.getValue(FACING), state.getValue(HINGE), 0, 0);
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.INVISIBLE;
    }

    @Override
    public boolean onDestroyedByPlayer(BlockState state, Level level, BlockPos pos, Player player, boolean willHarvest, FluidState fluid) {
        return false;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new KingdomGateBlockEntity(pos, state);
    }
}
