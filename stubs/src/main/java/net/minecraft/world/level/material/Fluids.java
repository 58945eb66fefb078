// Stand-in for net.minecraft.world.level.material.Fluids of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.world.level.material;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.block.Blocks;

/** The game's fluids, registered in the fluid registry, with the game's water and lava tags. */
public class Fluids {
    public static final Fluid EMPTY = register("empty", new EmptyFluid());
    public static final FlowingFluid FLOWING_WATER = register("flowing_water",
            new FlowingFluid(false, () -> Fluids.WATER, () -> Fluids.FLOWING_WATER, () -> Blocks.WATER.defaultBlockState()));
    public static final FlowingFluid WATER = register("water",
            new FlowingFluid(true, () -> Fluids.WATER, () -> Fluids.FLOWING_WATER, () -> Blocks.WATER.defaultBlockState()));
    public static final FlowingFluid FLOWING_LAVA = register("flowing_lava",
            new FlowingFluid(false, () -> Fluids.LAVA, () -> Fluids.FLOWING_LAVA, () -> Blocks.LAVA.defaultBlockState()));
    public static final FlowingFluid LAVA = register("lava",
            new FlowingFluid(true, () -> Fluids.LAVA, () -> Fluids.FLOWING_LAVA, () -> Blocks.LAVA.defaultBlockState()));

    static {
        // Tags are bound once, when the class loads; the game fills fluid tags from data pack tag
        // files when data loads.
        BuiltInRegistries.FLUID.getHolder(BuiltInRegistries.FLUID.getKey(WATER)).ifPresent(h -> h.addTag(FluidTags.WATER));
        BuiltInRegistries.FLUID.getHolder(BuiltInRegistries.FLUID.getKey(FLOWING_WATER)).ifPresent(h -> h.addTag(FluidTags.WATER));
        BuiltInRegistries.FLUID.getHolder(BuiltInRegistries.FLUID.getKey(LAVA)).ifPresent(h -> h.addTag(FluidTags.LAVA));
        BuiltInRegistries.FLUID.getHolder(BuiltInRegistries.FLUID.getKey(FLOWING_LAVA)).ifPresent(h -> h.addTag(FluidTags.LAVA));
    }

    private static <T extends Fluid> T register(String name, T fluid) {
        return Registry.register(BuiltInRegistries.FLUID, name, fluid);
    }
}
