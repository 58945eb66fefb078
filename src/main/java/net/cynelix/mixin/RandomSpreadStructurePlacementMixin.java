/*
 * Makes random-spread structure placement follow the Red Line layout. The isPlacementChunk hook
 * takes over whenever the structure state carries a layout. The getPotentialStructureChunk hook
 * rewrites its result only while ChunkGeneratorMixin has set LOCATING. Both hooks go through
 * IslandStructures.relocate, so generation and structure searches agree on the chunk a structure
 * uses.
 */
package net.cynelix.mixin;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.levelgen.structure.placement.RandomSpreadStructurePlacement;
import net.cynelix.worldgen.IslandStructures;
import net.cynelix.worldgen.RedLineLayout;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(RandomSpreadStructurePlacement.class)
public abstract class RandomSpreadStructurePlacementMixin {

    /** With a Red Line layout, a chunk is a placement chunk only if it is the relocated spot. */
    @Inject(method = "isPlacementChunk", at = @At("HEAD"), cancellable = true)
    private void onepiece$onIslands(ChunkGeneratorStructureState state, int x, int z, CallbackInfoReturnable<Boolean> cir) {
        RedLineLayout layout = ((IslandStructures.StateLayout) state).onepiece$layout();
        // Without a layout the vanilla check runs unchanged.
        if (layout == null) return;
        RandomSpreadStructurePlacement self = (RandomSpreadStructurePlacement) (Object) this;
        // The vanilla candidate chunk for the region holding x,z is computed first and then passed
        // to relocate, along with the placement and the state's level seed.
        ChunkPos spot = IslandStructures.relocate(self, layout, state.getLevelSeed(),
                self.getPotentialStructureChunk(state.getLevelSeed(), x, z));
        // Only the relocated chunk accepts the structure. For example, if relocation gives (6,7),
        // a call with x=6, z=7 returns true and a call with x=5, z=7 returns false.
        cir.setReturnValue(spot.x == x && spot.z == z);
    }

    /** During a structure search, reports the relocated chunk so the search finds where the
     *  structure actually generates. */
    @Inject(method = "getPotentialStructureChunk", at = @At("RETURN"), cancellable = true)
    private void onepiece$locate(long seed, int regionX, int regionZ, CallbackInfoReturnable<ChunkPos> cir) {
        RedLineLayout layout = IslandStructures.LOCATING.get();
        if (layout != null) {
            // Relocation uses the seed passed to this call, and it starts from the vanilla result
            // already computed.
            cir.setReturnValue(IslandStructures.relocate((RandomSpreadStructurePlacement) (Object) this, layout, seed, cir.getReturnValue()));
        }
    }
}
