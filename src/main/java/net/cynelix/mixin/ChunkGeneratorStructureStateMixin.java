/*
 * Attaches a RedLineLayout to ChunkGeneratorStructureState through the
 * IslandStructures.StateLayout interface. The layout is filled only when createForNormal builds a
 * state for a world whose biome source is BluesBiomeSource. Other mixins read it by casting the
 * state: ChunkGeneratorMixin passes it to structure searches, and
 * RandomSpreadStructurePlacementMixin uses it to move placements.
 */
package net.cynelix.mixin;

import net.minecraft.core.HolderLookup;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.cynelix.worldgen.BluesBiomeSource;
import net.cynelix.worldgen.IslandStructures;
import net.cynelix.worldgen.RedLineLayout;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Stores the Red Line layout on the structure state. */
@Mixin(ChunkGeneratorStructureState.class)
public abstract class ChunkGeneratorStructureStateMixin implements IslandStructures.StateLayout {

    /**
     * Stays null on states not built for Blues worlds; every reader treats null as "no
     * relocation".
     */
    @Unique
    private RedLineLayout onepiece$layout;

    @Override
    public RedLineLayout onepiece$layout() { return onepiece$layout; }

    @Override
    public void onepiece$setLayout(RedLineLayout layout) { onepiece$layout = layout; }

    /** For Blues worlds, builds the layout from the seed noise and passes the structure sets to IslandStructures. */
    @Inject(method = "createForNormal", at = @At("RETURN"))
    private static void onepiece$islands(RandomState randomState, long seed, BiomeSource biomeSource, HolderLookup<StructureSet> structureSets, CallbackInfoReturnable<ChunkGeneratorStructureState> cir) {
        // Any other biome source returns here with the layout left null.
        if (!(biomeSource instanceof BluesBiomeSource)) return;
        ChunkGeneratorStructureState state = cir.getReturnValue();
        ((IslandStructures.StateLayout) state).onepiece$setLayout(RedLineLayout.fromNoise(randomState.getOrCreateNoise(RedLineLayout.SEED_NOISE)));
        // Runs after the layout is stored, so IslandStructures gets the possible structure sets of
        // a state that already carries its layout.
        IslandStructures.learn(state.possibleStructureSets());
    }
}
