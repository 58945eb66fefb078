/*
 * Provides the invisible filler blocks of a slanted gate leaf; each part's shape is the slice of
 * that leaf which passes through its cell. The leaf is a strip WIDTH blocks long and 2 ×
 * HALF_THICK thick, turned by ANGLE in a grid measured inward from FACING (IN) and away from the
 * hinge (ACROSS). slice samples each cell on an 8×8 grid and keeps the sub-columns inside the
 * strip; getShape caches the result per state in SHAPES. crosses and cells use the same test to
 * list the cells the leaf touches and how tall each column is (via top), and offset turns a cell
 * into a position relative to the gate origin. Players cannot mine or break the parts.
 */
package net.cynelix.block;

import com.mojang.serialization.MapCodec;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DoorHingeSide;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class KingdomGatePartBlock extends HorizontalDirectionalBlock {
    public static final MapCodec<KingdomGatePartBlock> CODEC = simpleCodec(KingdomGatePartBlock::new);

    /**
     * IN is the cell's distance inward (opposite FACING) and ACROSS its distance away from the
     * hinge side; the ranges 0–4 and 0–3 match the loops in cells.
     */
    public static final IntegerProperty IN = IntegerProperty.create("in", 0, 4);
    public static final IntegerProperty ACROSS = IntegerProperty.create("across", 0, 3);

    public static final float WIDTH = 3.5F;
    public static final float HEIGHT = 11.0F;
    /**
     * Leaf length and tallest column height in blocks, and the leaf's turn in degrees applied by
     * leafCoords.
     */
    public static final float ANGLE = 35.0F;

    /**
     * A sample belongs to the leaf only if its perpendicular distance |lc[1]| is at most this, so
     * the leaf is 0.75 blocks thick.
     */
    public static final float HALF_THICK = 0.375F;

    /**
     * Filled lazily by getShape; the state combinations are finite, so each shape is computed
     * once.
     */
    private static final Map<BlockState, VoxelShape> SHAPES = new ConcurrentHashMap<>();

    public KingdomGatePartBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any()
                .setValue(FACING, Direction.NORTH)
                .setValue(KingdomGateBlock.HINGE, DoorHingeSide.LEFT)
                .setValue(IN, 0).setValue(ACROSS, 0));
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // HINGE comes from KingdomGateBlock so a part carries the same hinge side as the gate it
        // belongs to.
        builder.add(FACING, KingdomGateBlock.HINGE, IN, ACROSS);
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        // super flips FACING; the hinge side is swapped as well so the leaf slants the mirrored
        // way, while Mirror.NONE leaves the state unchanged.
        BlockState s = super.mirror(state, mirror);
        if (mirror == Mirror.NONE) return s;
        return s.setValue(KingdomGateBlock.HINGE,
                s.getValue(KingdomGateBlock.HINGE) == DoorHingeSide.LEFT
                        ? DoorHingeSide.RIGHT : DoorHingeSide.LEFT);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPES.computeIfAbsent(state, s -> slice(s.getValue(FACING),
                s.getValue(KingdomGateBlock.HINGE),
                s.getValue(IN), s.getValue(ACROSS)));
    }

    protected RenderShape getRenderShape(BlockState state) {
        // Nothing is drawn for this block; only its shape takes effect.
        return RenderShape.INVISIBLE;
    }

    private static double[] dir() {
        // Unit vector of ANGLE; for 35° it is about (0.819, 0.574).
        double t = Math.toRadians(ANGLE);
        return new double[]{Math.cos(t), Math.sin(t)};
    }

    private static double[] leafCoords(double a, double b) {
        double[] d = dir();
        // Adding 0.5 puts the leaf's pivot on the hinge-side edge of ACROSS column 0 (b = -0.5
        // gives rb = 0); the result is (distance along the leaf, perpendicular offset). Example:
        // a=1, b=0 gives about (1.106, -0.164), inside the leaf.
        double ra = a, rb = b + 0.5;
        // rotate (ra, rb) by -ANGLE
        return new double[]{ra * d[0] + rb * d[1], -ra * d[1] + rb * d[0]};
    }

    static VoxelShape slice(Direction facing, DoorHingeSide hingeSide, int i, int j) {
        // The direction choices match offset, so a slice lines up with the cell at which that
        // offset places it; ac points from the hinge toward the open side.
        Direction in = facing.getOpposite();
        Direction hinge = hingeSide == DoorHingeSide.RIGHT
                ? facing.getClockWise() : facing.getCounterClockWise();
        Direction ac = hinge.getOpposite();

        VoxelShape shape = Shapes.empty();
        int n = 8;
        for (int u = 0; u < n; u++) {
            for (int v = 0; v < n; v++) {

                // Sample centres in gate coordinates; cell i spans i-0.5 to i+0.5, so u=0 gives a
                // = i-0.4375.
                double a = i - 0.5 + (u + 0.5) / n;
                double b = j - 0.5 + (v + 0.5) / n;
                double[] lc = leafCoords(a, b);
                // Samples outside the leaf's length (with 0.05 slack at each end) or thickness are
                // skipped.
                if (lc[0] < -0.05 || lc[0] > WIDTH + 0.05
                        || Math.abs(lc[1]) > HALF_THICK) {
                    continue;
                }

                // Maps the sample back to block-local x/z: the offset from the cell centre (range
                // -0.5..0.5) goes along the in and ac steps from 0.5.
                double cx = 0.5 + (a - i) * in.getStepX() + (b - j) * ac.getStepX();
                double cz = 0.5 + (a - i) * in.getStepZ() + (b - j) * ac.getStepZ();
                double h = 0.5 / n;
                // Each kept sample adds a full-height column 1/8 block square.
                shape = Shapes.or(shape, Shapes.box(
                        cx - h, 0, cz - h, cx + h, 1, cz + h));
            }
        }
        // Merges the many small boxes into fewer ones.
        return shape.optimize();
    }

    /**
     * Uses the same 8×8 sampling and limits as slice, returning at the first hit, so it is true
     * exactly when slice would give a non-empty shape.
     */
    static boolean crosses(int i, int j) {
        for (int u = 0; u < 8; u++) {
            for (int v = 0; v < 8; v++) {
                double a = i - 0.5 + (u + 0.5) / 8.0;
                double b = j - 0.5 + (v + 0.5) / 8.0;
                double[] lc = leafCoords(a, b);
                if (lc[0] >= -0.05 && lc[0] <= WIDTH + 0.05
                        && Math.abs(lc[1]) <= HALF_THICK) {
                    return true;
                }
            }
        }
        return false;
    }

    public static float top(float w, float h, double s) {
        // o is the distance from the far end; the top follows a circular arc of radius w, rounded
        // to half blocks. With w=3.5 and h=11: s=3.5 gives 11, s=1.75 gives drop 0.469 and so
        // 10.5, and s=0 gives 7.5.
        double o = Math.max(0, w - s);
        double drop = w - Math.sqrt(Math.max(0, w * w - o * o));
        return (float) (h - Math.round(drop * 2) / 2.0);
    }

    public static List<int[]> cells() {
        List<int[]> out = new ArrayList<>();
        for (int i = 0; i <= 4; i++) {
            for (int j = 0; j <= 3; j++) {
                if (crosses(i, j)) {
                    // s is the cell centre's position along the leaf, clamped to 0..WIDTH; each
                    // entry is {i, j, column height in blocks}, with top rounded up (10.5 becomes
                    // 11).
                    double s = Math.max(0, Math.min(WIDTH, leafCoords(i, j)[0]));
                    out.add(new int[]{i, j, (int) Math.ceil(top(WIDTH, HEIGHT, s))});
                }
            }
        }
        return out;
    }

    public static BlockPos offset(Direction facing, DoorHingeSide hingeSide, int i, int j, int y) {
        Direction in = facing.getOpposite();
        Direction hinge = hingeSide == DoorHingeSide.RIGHT
                ? facing.getClockWise() : facing.getCounterClockWise();
        // Built from BlockPos.ZERO, so the result is an offset to add to the gate origin, using
        // the same direction rules as slice.
        return BlockPos.ZERO.relative(in, i).relative(hinge.getOpposite(), j).above(y);
    }

    @Override
    public boolean onDestroyedByPlayer(BlockState state, Level level, BlockPos pos, Player player, boolean willHarvest, FluidState fluid) {
        // Returning false keeps the block when a player breaks it.
        return false;
    }

    @Override
    protected float getDestroyProgress(BlockState state, Player player, BlockGetter level, BlockPos pos) {
        // Zero progress means mining never advances.
        return 0F;
    }

}
