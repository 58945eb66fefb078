package net.cynelix.worldgen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.levelgen.DensityFunction;
import net.minecraft.world.level.levelgen.DensityFunction.NoiseHolder;
import net.minecraft.world.level.levelgen.DensityFunctions;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.synth.NormalNoise;
import org.junit.jupiter.api.Test;

/** The terrain density types, computed as the noise router asks them block by block. */
class TerrainDensityTest {
    record At(int blockX, int blockY, int blockZ) implements DensityFunction.FunctionContext {}

    static final DensityFunction BASE = DensityFunctions.constant(0.3);
    static final NoiseHolder UNBOUND = new NoiseHolder(Holder.direct(new NormalNoise.NoiseParameters(0, 1.0)));

    static double at(DensityFunction f, int x, int y, int z) {
        return f.compute(new At(x, y, z));
    }

    /** Binds noises by key from the level's random state, as the game does once the seed is known. */
    static DensityFunction bind(DensityFunction f, RandomState random) {
        return f.mapAll(new DensityFunction.Visitor() {
            @Override public DensityFunction apply(DensityFunction function) { return function; }
            @Override public NoiseHolder visitNoise(NoiseHolder h) {
                return new NoiseHolder(h.noiseData(), random.getOrCreateNoise(h.noiseData().unwrapKey().orElseThrow()));
            }
        });
    }

    @Test
    void spawnIslandRisesAtTheOriginAndBlendsBackOutward() {
        DensityFunction f = new SpawnIslandDensity(BASE);
        assertEquals(0.05, at(f, 12, 64, -12), 1e-9);
        assertEquals(-0.6, at(f, 0, 64, 100), 1e-9);
        assertEquals(-0.6, at(f, 150, 64, 0), 1e-9);
        assertEquals((-0.6 + 0.3) / 2, at(f, -205, 64, 0), 1e-9);
        assertEquals(0.3, at(f, 200, 64, 200), 1e-9);
    }

    @Test
    void centreIslandHasAFlatTopAndAShelfIntoTheBaseTerrain() {
        DensityFunction f = new CenterIslandTerrain(BASE, UNBOUND);
        assertEquals(0.0, at(f, 0, 66, 0), 1e-9);
        assertEquals(1.0, at(f, 20, 60, 0), 1e-9);
        assertEquals(-1.0, at(f, 0, 72, -20), 1e-9);
        // the coast meets the sea surface at 42 blocks, the shelf the floor at 67
        assertEquals(0.0, at(f, 42, 63, 0), 1e-9);
        assertEquals(0.0, at(f, 0, 45, 67), 1e-9);
        assertEquals(0.3, at(f, 0, 0, 107), 1e-9);
    }

    @Test
    void twinCapesShapesTheLighthouseDiscAndLaboonsBasin() {
        DensityFunction f = new TwinCapesTerrain(BASE, UNBOUND, false);
        assertEquals(0.0, at(f, -84, 109, 3), 1e-9);
        assertEquals(1.0, at(f, -84, 100, 3), 1e-9);
        assertEquals(-1.0, at(f, -84, 115, 3), 1e-9);
        // the basin is carved down to y 34 at Laboon's home
        assertEquals(-1.0, at(f, -25, 40, 130), 1e-9);
        assertEquals(0.5, at(f, -25, 32, 130), 1e-9);
        assertEquals(0.3, at(f, 300, 64, -90), 1e-9);
        DensityFunction continents = new TwinCapesTerrain(BASE, UNBOUND, true);
        assertEquals(0.3, at(continents, -84, 0, 3), 1e-9);
        assertEquals(-0.5, at(continents, -25, 0, 130), 1e-9);
        assertEquals(-0.5, at(continents, 0, 0, -90), 1e-9);
        assertEquals(0.3, at(continents, 0, 0, 300), 1e-9);
    }

    @Test
    void islandFieldRaisesIslandsClearOfTheOriginAndDawnIsland() {
        BluesWorld w = new BluesWorld();
        RandomState random = w.level.getChunkSource().randomState();
        NoiseHolder seed = new NoiseHolder(w.host.server().registryAccess().registryOrThrow(Registries.NOISE)
                .getHolderOrThrow(RedLineLayout.SEED_NOISE));
        IslandField unbound = new IslandField(seed);
        assertEquals(-0.6, at(unbound, 400, 64, 400), 1e-9);
        DensityFunction field = bind(unbound, random);
        RedLineLayout layout = RedLineLayout.forLevel(w.level);
        DawnIsland dawn = layout.dawnIsland();
        List<int[]> islands = IslandField.islandsNear(layout, 0, 0, 6);
        assertFalse(islands.isEmpty());
        for (int[] i : islands) {
            assertEquals(0.32, at(field, i[0], 64, i[1]), 1e-9);
            assertTrue(Math.hypot(i[0], i[1]) - i[2] * 1.37 >= 380);
            assertTrue(Math.hypot(i[0] - dawn.cx, i[1] - dawn.cz) - i[2] * 1.37 >= 1250);
        }
        assertEquals(-0.6, at(field, 0, 64, 0), 1e-9);
        assertEquals(-0.6, at(field, dawn.cx, 64, dawn.cz), 1e-9);
    }

    @Test
    void redLineTerrainFollowsTheSameLayoutAsTheFeatures() {
        BluesWorld w = new BluesWorld();
        RandomState random = w.level.getChunkSource().randomState();
        NoiseHolder seed = new NoiseHolder(w.host.server().registryAccess().registryOrThrow(Registries.NOISE)
                .getHolderOrThrow(RedLineLayout.SEED_NOISE));
        RedLineDensity unbound = new RedLineDensity(BASE, seed, UNBOUND, false, false, null);
        assertEquals(0.3, at(unbound, 9000, 100, 9000), 1e-9);
        RedLineDensity rock = (RedLineDensity) bind(unbound, random);
        RedLineLayout layout = RedLineLayout.forLevel(w.level);
        assertEquals(layout.seed(), rock.layout().seed());

        RedLineLayout.Wall wall = null;
        for (int c = 0; wall == null; c++) wall = layout.wallInCell(c % 5 - 2, c / 5 - 2);
        int x = wall.worldX(100, 52), z = wall.worldZ(100, 52);
        double floor = RedLineLayout.canalAt(100, 52).floor();
        assertEquals(1.0, at(rock, x, (int) floor - 5, z), 1e-9);
        assertEquals(-1.0, at(rock, x, (int) floor + 3, z), 1e-9);
        // beside the wall the sea floor is held down to 44
        int ox = wall.worldX(0, RedLineLayout.HALF_THICK + 40), oz = wall.worldZ(0, RedLineLayout.HALF_THICK + 40);
        assertEquals((44 - 100) / 8.0, at(rock, ox, 100, oz), 1e-9);

        DawnIsland dawn = layout.dawnIsland();
        int fx = dawn.at(-205, 0, 40).getX(), fz = dawn.at(-205, 0, 40).getZ();
        assertEquals(1.0, at(rock, fx, 50, fz), 1e-9);
        assertEquals(-1.0, at(rock, fx, 90, fz), 1e-9);

        DensityFunction marker = bind(new RedLineDensity(BASE, seed, UNBOUND, true, false, null), random);
        assertEquals(100.3, at(marker, x, 64, z), 1e-9);
        assertEquals(50.3, at(marker, ox, 64, oz), 1e-9);
        assertEquals(-99.7, at(marker, fx, 64, fz), 1e-9);
        int[] forest = forestColumn(dawn);
        assertEquals(-199.7, at(marker, forest[0], 64, forest[1]), 1e-9);
        ShellsTown town = layout.shellsTown();
        assertEquals(-99.7, at(marker, town.cx, 64, town.cz), 1e-9);
    }

    private static int[] forestColumn(DawnIsland dawn) {
        for (int lx = -140; lx <= 100; lx += 4)
            for (int lz = -140; lz <= 100; lz += 4) {
                int x = dawn.cx - lx, z = dawn.cz + lz;
                if (dawn.inForest(x, z)) return new int[] {x, z};
            }
        throw new AssertionError("no forest");
    }

    @Test
    void twinCapesModeUsesTheFixedWallAlone() {
        DensityFunction capes = new RedLineDensity(BASE, UNBOUND, UNBOUND, false, true, RedLineLayout.TWIN_CAPES);
        RedLineLayout.Wall wall = RedLineLayout.TWIN_CAPES_WALL;
        assertEquals(1.0, at(capes, wall.worldX(100, 52), 100, wall.worldZ(100, 52)), 1e-9);
        // no cap beside it, and no half-raised band in marker mode
        assertEquals(0.3, at(capes, wall.worldX(0, 110), 100, wall.worldZ(0, 110)), 1e-9);
        DensityFunction marker = new RedLineDensity(BASE, UNBOUND, UNBOUND, true, true, RedLineLayout.TWIN_CAPES);
        assertEquals(100.3, at(marker, wall.worldX(100, 52), 64, wall.worldZ(100, 52)), 1e-9);
        assertEquals(0.3, at(marker, wall.worldX(0, 110), 64, wall.worldZ(0, 110)), 1e-9);
        assertNull(new RedLineDensity(BASE, UNBOUND, UNBOUND, false, false, null).layout());
    }
}
