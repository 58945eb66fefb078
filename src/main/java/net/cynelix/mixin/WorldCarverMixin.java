/*
 * Stops world-generation carvers from removing blocks in certain biomes. A callback is injected at
 * the start of WorldCarver.carveBlock, which runs once per candidate block. It ends the call early
 * when the biome at that position carries the onepiece:no_carving tag.
 */
package net.cynelix.mixin;

import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.chunk.CarvingMask;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.levelgen.Aquifer;
import net.minecraft.world.level.levelgen.carver.CarverConfiguration;
import net.minecraft.world.level.levelgen.carver.CarvingContext;
import net.minecraft.world.level.levelgen.carver.WorldCarver;

import org.apache.commons.lang3.mutable.MutableBoolean;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * The class is abstract because Mixin weaves its injected method into WorldCarver rather than
 * creating instances of it.
 */
@Mixin(WorldCarver.class)
public abstract class WorldCarverMixin {
    /**
     * The key is built once. Which biomes it matches comes from biome tag data, not from this
     * code.
     */
    private static final TagKey<Biome> NO_CARVING = TagKey.create(Registries.BIOME,
            ResourceLocation.fromNamespaceAndPath("onepiece", "no_carving"));

    // Carvers leave blocks in biomes tagged no_carving untouched.
    @Inject(method = "carveBlock", at = @At("HEAD"), cancellable = true)
    private void onepiece$keepIslandsWhole(CarvingContext context, CarverConfiguration config, ChunkAccess chunk,
                                           Function<BlockPos, Holder<Biome>> biomes, CarvingMask mask,
                                           BlockPos.MutableBlockPos pos, BlockPos.MutableBlockPos below,
                                           Aquifer aquifer, MutableBoolean reachedSurface,
                                           CallbackInfoReturnable<Boolean> cir) {
        // The biome is looked up through the function the carver received for this chunk, at the
        // current mutable position. setReturnValue also cancels the call, so carveBlock returns
        // false and its body is skipped for this block, leaving the block in place.
        if (biomes.apply(pos).is(NO_CARVING)) cir.setReturnValue(false);
    }
}
