/*
 * Brackets each findNearestMapStructure call with a thread-local layout. The HEAD hook puts the
 * level's RedLineLayout into IslandStructures.LOCATING, and the RETURN hook removes it. As a
 * result, the getPotentialStructureChunk hook in RandomSpreadStructurePlacementMixin relocates
 * chunks only while a structure search is running on that thread, and ordinary generation sees the
 * vanilla result.
 */
package net.cynelix.mixin;

import com.mojang.datafixers.util.Pair;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.cynelix.worldgen.IslandStructures;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Sets LOCATING for the duration of a structure search so getPotentialStructureChunk relocates
 * only while searching.
 */
@Mixin(ChunkGenerator.class)
public abstract class ChunkGeneratorMixin {

    @Inject(method = "findNearestMapStructure", at = @At("HEAD"))
    private void onepiece$startSearch(ServerLevel level, HolderSet<Structure> structure, BlockPos pos, int radius, boolean skipKnown, CallbackInfoReturnable<Pair<BlockPos, Holder<Structure>>> cir) {
        // The cast works because ChunkGeneratorStructureStateMixin adds StateLayout to every
        // structure state; where no layout was set, LOCATING holds null and nothing is relocated.
        IslandStructures.LOCATING.set(((IslandStructures.StateLayout) level.getChunkSource().getGeneratorState()).onepiece$layout());
    }

    @Inject(method = "findNearestMapStructure", at = @At("RETURN"))
    private void onepiece$endSearch(ServerLevel level, HolderSet<Structure> structure, BlockPos pos, int radius, boolean skipKnown, CallbackInfoReturnable<Pair<BlockPos, Holder<Structure>>> cir) {
        // Removing the value here keeps later chunk work on the same thread from picking up the
        // search's layout.
        IslandStructures.LOCATING.remove();
    }
}
