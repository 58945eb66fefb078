// Stand-in for net.minecraft.world.level.material.Fluid of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.world.level.material;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;

/** A kind of fluid (water, lava, or none); registered in the fluid registry. */
public abstract class Fluid {
    private FluidState defaultFluidState;

    protected Fluid() {
    }

    public FluidState defaultFluidState() {
        if (defaultFluidState == null) defaultFluidState = new FluidState(this, isSourceByDefault(), isSourceByDefault() ? 8 : 7);
        return defaultFluidState;
    }

    protected boolean isSourceByDefault() {
        return false;
    }

    public boolean isSame(Fluid other) {
        return other == this;
    }

    /** Whether the fluid registry's tag holds this fluid. */
    public boolean is(TagKey<Fluid> tag) {
        return BuiltInRegistries.FLUID.wrapAsHolder(this).is(tag);
    }

    protected boolean isEmpty() {
        return false;
    }

    public abstract boolean isSource(FluidState state);

    public abstract int getAmount(FluidState state);

    public float getHeight(FluidState state, BlockGetter level, BlockPos pos) {
        return getOwnHeight(state);
    }

    public float getOwnHeight(FluidState state) {
        return state.getAmount() / 9.0F;
    }

    protected abstract BlockState createLegacyBlock(FluidState state);
}
