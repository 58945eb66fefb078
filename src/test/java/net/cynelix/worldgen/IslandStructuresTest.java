/*
 * Samples one land and one sea spread placement across an 11 by 11 grid of regions and checks
 * IslandStructures.relocate on each rolled chunk. learn is first given a set of each kind. A sea
 * placement, or a call without a layout, must keep its spot. A land spot either stays or moves
 * within its own 40-chunk region onto an island reported by islandsNear, and a second relocate
 * must leave it where it is.
 */
package net.cynelix.worldgen;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.tags.BiomeTags;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.levelgen.structure.placement.RandomSpreadStructurePlacement;
import org.junit.jupiter.api.Test;

/**
 * The rule the structure mixins rest on: land structures of a Blues world move onto an island of
 * their own spacing region; others keep the spot the spread rolled.
 */
class IslandStructuresTest {
    static Holder<StructureSet> set(RandomSpreadStructurePlacement placement, Holder<Biome> biome) {
        Structure structure = new Structure(HolderSet.direct(biome)) {};
        return Holder.direct(new StructureSet(List.of(new StructureSet.StructureSelectionEntry(Holder.direct(structure), 1)), placement));
    }

    @Test
    void landStructuresMoveOntoAnIslandOfTheirRegion() {
        RedLineLayout layout = new RedLineLayout(42L);
        // Both placements use 40, the region size the checks divide by, and differ only in their
        // last argument.
        RandomSpreadStructurePlacement land = new RandomSpreadStructurePlacement(40, 8, 1);
        RandomSpreadStructurePlacement sea = new RandomSpreadStructurePlacement(40, 8, 2);
        // A plains structure marks the first placement as land, and an ocean-tagged one marks the
        // second as sea.
        IslandStructures.learn(List.of(set(land, BluesBiomeSourceTest.biome("plains", null)),
                set(sea, BluesBiomeSourceTest.biome("ocean", BiomeTags.IS_OCEAN))));
        int moved = 0;
        for (int rx = -5; rx <= 5; rx++)
            for (int rz = -5; rz <= 5; rz++) {
                // rx * 40 and rz * 40 pick one chunk inside each region, with the roll seeded by
                // 7.
                ChunkPos spot = land.getPotentialStructureChunk(7L, rx * 40, rz * 40);
                assertEquals(spot, IslandStructures.relocate(sea, layout, 7L, spot));
                assertEquals(spot, IslandStructures.relocate(land, null, 7L, spot));
                ChunkPos to = IslandStructures.relocate(land, layout, 7L, spot);
                if (to.equals(spot)) continue;
                moved++;
                // floorDiv keeps the same-region check right for negative chunks too.
                assertEquals(Math.floorDiv(spot.x, 40), Math.floorDiv(to.x, 40));
                assertEquals(Math.floorDiv(spot.z, 40), Math.floorDiv(to.z, 40));
                boolean onIsland = false;
                for (int[] i : IslandField.islandsNear(layout, to.getMiddleBlockX(), to.getMiddleBlockZ(), 1))
                    onIsland |= Math.hypot(i[0] - to.getMiddleBlockX(), i[1] - to.getMiddleBlockZ()) <= i[2] * 0.45 + 12;
                assertTrue(onIsland, to.toString());
                // a spot already well inside an island stays put
                assertEquals(to, IslandStructures.relocate(land, layout, 7L, to));
            }
        // More than 20 of the 121 regions must move, so the test cannot pass by never relocating
        // anything.
        assertTrue(moved > 20, "moved " + moved);
    }
}
