/*
 * Evaluates terrain density functions at single block positions against fixed values, to within
 * 1e-9. Most cases wrap a constant base of 0.3, so any other result shows where a shape overrides
 * or blends the base. Pure cases use an unbound noise holder. World cases load a Blues world, bind
 * keyed noises to its seeded instances, and take wall, island and Dawn Island positions from the
 * RedLineLayout the level uses.
 */
package net.cynelix.worldgen;

import static org.junit.jupiter.api.Assertions.*;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.levelgen.DensityFunction;
import net.minecraft.world.level.levelgen.DensityFunction.NoiseHolder;
import net.minecraft.world.level.levelgen.DensityFunctions;
import net.minecraft.world.level.levelgen.synth.NormalNoise;
import org.junit.jupiter.api.Test;

/** The terrain density types, computed block by block as the noise router asks them. */
class TerrainDensityTest {
    /**
     * Carries only block coordinates; the other context methods keep their interface defaults.
     */
    record At(int blockX, int blockY, int blockZ) implements DensityFunction.FunctionContext {}

    static final DensityFunction BASE = DensityFunctions.constant(0.3);
    /**
     * The holder is built without a registry key, so bind leaves it unbound.
     */
    static final NoiseHolder UNBOUND = new NoiseHolder(Holder.direct(new NormalNoise.NoiseParameters(0, 1.0)));

    static double at(DensityFunction f, int x, int y, int z) {
        return f.compute(new At(x, y, z));
    }

    static void eq(double expected, DensityFunction f, int x, int y, int z) {
        // The message supplier names the coordinates that failed.
        assertEquals(expected, at(f, x, y, z), 1e-9, () -> x + " " + y + " " + z);
    }

    /** Binds named noises to the level's seeded instances, as the game does. */
    final BluesWorld w = new BluesWorld();
    /**
     * Taken from the server's registry, this holder keeps its key, which bind then resolves.
     */
    final NoiseHolder seed = new NoiseHolder(w.host.server().registryAccess().registryOrThrow(Registries.NOISE)
            .getHolderOrThrow(RedLineLayout.SEED_NOISE));

    DensityFunction bind(DensityFunction f) {
        return f.mapAll(new DensityFunction.Visitor() {
            @Override public DensityFunction apply(DensityFunction function) { return function; }
            @Override public NoiseHolder visitNoise(NoiseHolder h) {
                // A holder whose noise has a key gets the level's seeded noise for that key; one
                // without a key passes through unchanged.
                return h.noiseData().unwrapKey().map(k -> new NoiseHolder(h.noiseData(),
                        w.level.getChunkSource().randomState().getOrCreateNoise(k))).orElse(h);
            }
        });
    }

    @Test
    void spawnAndCentreIslandsRiseAtTheOriginAndBlendBackOutward() {
        DensityFunction spawn = new SpawnIslandDensity(BASE);
        eq(0.05, spawn, 12, 64, -12);
        eq(-0.6, spawn, 0, 64, 150);
        // At x -205 the spawn shape is blended halfway: (-0.6 + 0.3) / 2 = -0.15.
        eq((-0.6 + 0.3) / 2, spawn, -205, 64, 0);
        eq(0.3, spawn, 200, 64, 200);
        DensityFunction centre = new CenterIslandTerrain(BASE, UNBOUND);
        // A value of 0.0 marks the surface at each of these three points; at z 107 only the base
        // is left.
        eq(0.0, centre, 0, 66, 0);    // flat top at 66
        eq(0.0, centre, 42, 63, 0);   // coast at sea level
        eq(0.0, centre, 0, 45, 67);   // shelf down to the floor
        eq(0.3, centre, 0, 0, 107);
    }

    @Test
    void grandLineTerrainShapesTheCapesLaboonsBasinAndTheWall() {
        DensityFunction f = new TwinCapesTerrain(BASE, UNBOUND, false);
        eq(0.0, f, -84, 109, 3);
        // 9 blocks below the cape surface at y 109, the value is fully solid.
        eq(1.0, f, -84, 100, 3);
        eq(-1.0, f, -25, 40, 200); // Laboon's basin is carved down to 34
        eq(0.3, f, -25, 32, 200);
        eq(0.3, f, 300, 64, -90);
        DensityFunction continents = new TwinCapesTerrain(BASE, UNBOUND, true);
        eq(0.3, continents, -84, 0, 3);
        // With the continents flag, the basin and z -90 read a coarse -0.5 instead of being
        // carved.
        eq(-0.5, continents, -25, 0, 200);
        eq(-0.5, continents, 0, 0, -90);
        eq(0.3, continents, 0, 0, 300);
        // the Grand Line's Red Line: its one fixed wall, with no cap and no half-raised band beside it
        RedLineLayout.Wall wall = RedLineLayout.TWIN_CAPES_WALL;
        // Wall-local (100, 52) lies on the wall and (0, 110) beside it; worldX and worldZ turn
        // both into block positions.
        int x = wall.worldX(100, 52), z = wall.worldZ(100, 52), ox = wall.worldX(0, 110), oz = wall.worldZ(0, 110);
        eq(0.3, new RedLineDensity(BASE, UNBOUND, UNBOUND, false, true, RedLineLayout.TWIN_CAPES), ox, 100, oz);
        DensityFunction marker = new RedLineDensity(BASE, UNBOUND, UNBOUND, true, true, RedLineLayout.TWIN_CAPES);
        // The marker variant reads the base plus 100 on the wall, while beside this fixed wall it
        // keeps just the base.
        eq(100.3, marker, x, 64, z);
        eq(0.3, marker, ox, 64, oz);
    }

    @Test
    void islandFieldRaisesIslandsClearOfTheOriginAndDawnIsland() {
        // Unbound, the field gives its open-sea value of -0.6, even at (400, 400).
        assertEquals(-0.6, at(new IslandField(seed), 400, 64, 400), 1e-9);
        DensityFunction field = bind(new IslandField(seed));
        RedLineLayout layout = RedLineLayout.forLevel(w.level);
        DawnIsland dawn = layout.dawnIsland();
        var islands = IslandField.islandsNear(layout, 0, 0, 6);
        assertFalse(islands.isEmpty());
        for (int[] i : islands) {
            // Each island centre reads 0.32. Taking 1.37 radii as the island's extent, its edge
            // stays 380 blocks from the origin and 1250 from Dawn Island's centre.
            eq(0.32, field, i[0], 64, i[1]);
            assertTrue(Math.hypot(i[0], i[1]) - i[2] * 1.37 >= 380);
            assertTrue(Math.hypot(i[0] - dawn.cx, i[1] - dawn.cz) - i[2] * 1.37 >= 1250);
        }
        eq(-0.6, field, 0, 64, 0);
    }

    @Test
    void redLineTerrainFollowsTheSameLayoutAsTheFeatures() {
        // Without bound noise the layout is never seeded, so even at (9000, 9000) the base comes
        // back.
        RedLineDensity unbound = new RedLineDensity(BASE, seed, UNBOUND, false, false, null);
        eq(0.3, unbound, 9000, 100, 9000);
        RedLineDensity rock = (RedLineDensity) bind(unbound);
        RedLineLayout layout = RedLineLayout.forLevel(w.level);
        assertEquals(layout.seed(), rock.layout().seed());
        RedLineLayout.Wall wall = BluesWorld.wall(layout);
        int x = wall.worldX(100, 52), z = wall.worldZ(100, 52);
        double floor = RedLineLayout.canalAt(100, 52).floor();
        // Solid 5 blocks below the canal floor and air 3 above it.
        eq(1.0, rock, x, (int) floor - 5, z);
        eq(-1.0, rock, x, (int) floor + 3, z);
        // beside the wall the sea floor is held down to 44
        int ox = wall.worldX(0, 110), oz = wall.worldZ(0, 110);
        // Beside the wall at y 100 the value is (44 - 100) / 8 = -7, which holds the sea floor
        // near 44.
        eq((44 - 100) / 8.0, rock, ox, 100, oz);
        // Local (-205, 0, 40) on Dawn Island is solid at y 50 and air at y 90.
        var foosha = layout.dawnIsland().at(-205, 0, 40);
        eq(1.0, rock, foosha.getX(), 50, foosha.getZ());
        eq(-1.0, rock, foosha.getX(), 90, foosha.getZ());

        DensityFunction marker = bind(new RedLineDensity(BASE, seed, UNBOUND, true, false, null));
        // The marker encodes the zone around the 0.3 base: +100 on the wall, +50 beside it, -100
        // on Dawn Island and Shells Town, and -200 in the forest under Mt. Colubo.
        eq(100.3, marker, x, 64, z);
        eq(50.3, marker, ox, 64, oz);
        eq(-99.7, marker, foosha.getX(), 64, foosha.getZ());
        DawnIsland dawn = layout.dawnIsland();
        int fx = dawn.cx + 60, fz = dawn.cz - 60; // local (-60, -60), under Mt. Colubo
        assertTrue(dawn.inForest(fx, fz));
        eq(-199.7, marker, fx, 64, fz);
        eq(-99.7, marker, layout.shellsTown().cx, 64, layout.shellsTown().cz);
    }
}
