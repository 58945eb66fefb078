// Stand-in for net.minecraft.world.level.material.FlowingFluid of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.world.level.material;

import java.util.function.Supplier;
import net.minecraft.world.level.block.state.BlockState;

/** A fluid with a source form and a flowing form, and the block that holds it. */
public class FlowingFluid extends Fluid {
    private final boolean source;
    private final Supplier<? extends FlowingFluid> sourceFluid;
    private final Supplier<? extends FlowingFluid> flowingFluid;
    private final Supplier<BlockState> block;

    public FlowingFluid(boolean source, Supplier<? extends FlowingFluid> sourceFluid,
                        Supplier<? extends FlowingFluid> flowingFluid, Supplier<BlockState> block) {
        this.source = source;
        this.sourceFluid = sourceFluid;
        this.flowingFluid = flowingFluid;
        this.block = block;
    }

    @Override
    protected boolean isSourceByDefault() {
        return source;
    }

    public Fluid getSource() {
        return sourceFluid.get();
    }

    public Fluid getFlowing() {
        return flowingFluid.get();
    }

    /**
     * The falling flag is ignored here; the game sets the source state's falling property from it.
     */
    public FluidState getSource(boolean falling) {
        return sourceFluid.get().defaultFluidState();
    }

    /**
     * Falling is ignored here too, while the game sets both the level and falling properties.
     */
    public FluidState getFlowing(int amount, boolean falling) {
        return new FluidState(flowingFluid.get(), false, amount);
    }

    @Override
    public boolean isSame(Fluid other) {
        return other == sourceFluid.get() || other == flowingFluid.get();
    }

    @Override
    public boolean isSource(FluidState state) {
        return state.isSourceFlag();
    }

    @Override
    public int getAmount(FluidState state) {
        return state.isSourceFlag() ? 8 : state.getAmountValue();
    }

    @Override
    protected BlockState createLegacyBlock(FluidState state) {
        return block.get();
    }
}
