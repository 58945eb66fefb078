// Stand-in for net.minecraft.world.level.material.FluidState of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.world.level.material;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;

/** The fluid in one block: which fluid, whether a source, and how much (1-8). */
public final class FluidState {
    private final Fluid type;
    private final boolean source;
    private final int amount;

    public FluidState(Fluid type, boolean source, int amount) {
        this.type = type;
        this.source = source;
        this.amount = amount;
    }

    public Fluid getType() {
        return type;
    }

    public Holder<Fluid> holder() {
        return BuiltInRegistries.FLUID.wrapAsHolder(type);
    }

    public boolean isSource() {
        return type.isSource(this);
    }

    public boolean isSourceOfType(Fluid fluid) {
        return this.type == fluid && isSource();
    }

    public boolean isEmpty() {
        return type.isEmpty();
    }

    public int getAmount() {
        return type.getAmount(this);
    }

    boolean isSourceFlag() {
        return source;
    }

    int getAmountValue() {
        return amount;
    }

    public float getHeight(BlockGetter level, BlockPos pos) {
        return type.getHeight(this, level, pos);
    }

    public float getOwnHeight() {
        return type.getOwnHeight(this);
    }

    public boolean is(TagKey<Fluid> tag) {
        return type.is(tag);
    }

    public boolean is(Fluid fluid) {
        return type == fluid;
    }

    /** The block that holds this fluid (air for no fluid). */
    public BlockState createLegacyBlock() {
        return type.createLegacyBlock(this);
    }

    @Override
    public boolean equals(Object o) {
        // States compare by value here, since each constructor call makes a new one; the game's
        // states are shared instances compared by identity.
        return o instanceof FluidState other && other.type == type && other.source == source && other.amount == amount;
    }

    @Override
    public int hashCode() {
        return type.hashCode() * 31 + (source ? 1 : 0) * 17 + amount;
    }

    @Override
    public String toString() {
        return "FluidState{" + BuiltInRegistries.FLUID.getKey(type) + (source ? ", source" : ", amount=" + amount) + "}";
    }
}
