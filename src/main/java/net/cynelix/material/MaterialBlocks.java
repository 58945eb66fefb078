package net.cynelix.material;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/** The material blocks that do more than sit there: wapometal, the sack, the clouds and kuuigosu. */
public final class MaterialBlocks {

    /**
     * A blasted wapometal block pulls itself back together after 100 ticks, five seconds.
     */
    static final int REFORM_TICKS = 100;

    private MaterialBlocks() {}

    /** Wapometal: blown apart, it does not break but starts to reform where it stood. */
    public static class Wapometal extends Block {
        public Wapometal(BlockBehaviour.Properties props) { super(props); }

        /** Nothing drops: the metal is still there, reforming. */
        @Override
        public boolean canDropFromExplosion(BlockState state, BlockGetter level, BlockPos pos, Explosion explosion) {
            return false;
        }

        @Override
        public void onBlockExploded(BlockState state, Level level, BlockPos pos, Explosion explosion) {
            level.setBlock(pos, Materials.REFORMING_WAPOMETAL.get().defaultBlockState(), Block.UPDATE_ALL);
        }
    }

    /** Wapometal in its reforming phase; it turns back into a wapometal block when its time is up. */
    public static class Reforming extends Block {
        public Reforming(BlockBehaviour.Properties props) { super(props); }

        @Override
        protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
            if (level instanceof ServerLevel server && !oldState.is(this)) server.scheduleTick(pos, this, REFORM_TICKS);
        }

        @Override
        protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
            level.setBlock(pos, Materials.WAPOMETAL_BLOCK.get().defaultBlockState(), Block.UPDATE_ALL);
        }
    }

    /** A sack of vearth, the soil of the Blue Sea: a bulging bag smaller than a block. */
    public static class Sack extends Block {
        private static final VoxelShape SHAPE = Block.box(2, 0, 2, 14, 14, 14);

        public Sack(BlockBehaviour.Properties props) { super(props); }

        @Override
        protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
            return SHAPE;
        }
    }

    /** Island cloud: firm enough to stand on, and soft enough that a fall onto it does no harm. */
    public static class IslandCloud extends Block {
        public IslandCloud(BlockBehaviour.Properties props) { super(props); }

        @Override
        public void fallOn(Level level, BlockState state, BlockPos pos, Entity entity, float fallDistance) {
            entity.resetFallDistance();
        }
    }

    /**
     * Sea cloud: it can be passed through like water. Whatever is in it is slowed, sinks only
     * slowly and takes no fall damage.
     */
    public static class SeaCloud extends Block {
        public SeaCloud(BlockBehaviour.Properties props) { super(props); }

        @Override
        protected void entityInside(BlockState state, Level level, BlockPos pos, Entity entity) {
            Vec3 v = entity.getDeltaMovement();
            entity.setDeltaMovement(v.x * 0.8, Math.max(v.y * 0.8, -0.08), v.z * 0.8);
            entity.resetFallDistance();
        }
    }

    /** A kuuigosu log, lying along its axis. */
    public static class KuuigosuLog extends RotatedPillarBlock {
        public KuuigosuLog(BlockBehaviour.Properties props) { super(props); }
    }

    /** Kuuigosu planks. */
    public static class Kuuigosu extends Block {
        public Kuuigosu(BlockBehaviour.Properties props) { super(props); }
    }

    /** A cloud laid by a dial; it fades away the given number of ticks after it was placed. */
    public static class FadingCloud extends Block {
        private final int ticks;

        public FadingCloud(BlockBehaviour.Properties props, int ticks) {
            super(props);
            this.ticks = ticks;
        }

        public int ticks() {
            return ticks;
        }

        @Override
        protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
            if (level instanceof ServerLevel server && !oldState.is(this)) server.scheduleTick(pos, this, ticks);
        }

        @Override
        protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
            level.removeBlock(pos, false);
        }
    }
}
