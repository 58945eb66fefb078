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
    record At(int blockX, int blockY, int blockZ) implements DensityFunction.FunctionContext {}

    static final DensityFunction BASE = DensityFunctions.constant(0.3);
    static final NoiseHolder UNBOUND = new NoiseHolder(Holder.direct(new NormalNoise.NoiseParameters(0, 1.0)));

    static double at(DensityFunction f, int x, int y, int z) {
        return f.compute(new At(x, y, z));
    }

    /** Binds named noises to the level's seeded instances, as the game does. */
    final BluesWorld w = new BluesWorld();
    final NoiseHolder seed = new NoiseHolder(w.host.server().registryAccess().registryOrThrow(Registries.NOISE)
            .getHolderOrThrow(RedLineLayout.SEED_NOISE));

    DensityFunction bind(DensityFunction f) {
        return f.mapAll(new DensityFunction.Visitor() {
            @Override public DensityFunction apply(DensityFunction function) { return function; }
            @Override public NoiseHolder visitNoise(NoiseHolder h) {
                return h.noiseData().unwrapKey().map(k -> new NoiseHolder(h.noiseData(),
                        w.level.getChunkSource().randomState().getOrCreateNoise(k))).orElse(h);
            }
        });
    }

    @Test
    void spawnAndCentreIslandsRiseAtTheOriginAndBlendBackOutward() {
        DensityFunction spawn = new SpawnIslandDensity(BASE);
        assertEquals(0.05, at(spawn, 12, 64, -12), 1e-9);
        assertEquals(-0.6, at(spawn, 0, 64, 150), 1e-9);
        assertEquals((-0.6 + 0.3) / 2, at(spawn, -205, 64, 0), 1e-9);
        assertEquals(0.3, at(spawn, 200, 64, 200), 1e-9);
        DensityFunction centre = new CenterIslandTerrain(BASE, UNBOUND);
        assertEquals(0.0, at(centre, 0, 66, 0), 1e-9);    // flat top at 66
        assertEquals(0.0, at(centre, 42, 63, 0), 1e-9);   // coast at sea level
        assertEquals(0.0, at(centre, 0, 45, 67), 1e-9);   // shelf down to the floor
        assertEquals(0.3, at(centre, 0, 0, 107), 1e-9);
    }

    @Test
    void twinCapesShapesTheLighthouseDiscAndLaboonsBasin() {
        DensityFunction f = new TwinCapesTerrain(BASE, UNBOUND, false);
        assertEquals(0.0, at(f, -84, 109, 3), 1e-9);
        assertEquals(1.0, at(f, -84, 100, 3), 1e-9);
        assertEquals(-1.0, at(f, -25, 40, 130), 1e-9); // basin carved down to 34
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
        assertEquals(-0.6, at(new IslandField(seed), 400, 64, 400), 1e-9);
        DensityFunction field = bind(new IslandField(seed));
        RedLineLayout layout = RedLineLayout.forLevel(w.level);
        DawnIsland dawn = layout.dawnIsland();
        var islands = IslandField.islandsNear(layout, 0, 0, 6);
        assertFalse(islands.isEmpty());
        for (int[] i : islands) {
            assertEquals(0.32, at(field, i[0], 64, i[1]), 1e-9);
            assertTrue(Math.hypot(i[0], i[1]) - i[2] * 1.37 >= 380);
            assertTrue(Math.hypot(i[0] - dawn.cx, i[1] - dawn.cz) - i[2] * 1.37 >= 1250);
        }
        assertEquals(-0.6, at(field, 0, 64, 0), 1e-9);
    }

    @Test
    void redLineTerrainFollowsTheSameLayoutAsTheFeatures() {
        RedLineDensity unbound = new RedLineDensity(BASE, seed, UNBOUND, false, false, null);
        assertEquals(0.3, at(unbound, 9000, 100, 9000), 1e-9);
        RedLineDensity rock = (RedLineDensity) bind(unbound);
        RedLineLayout layout = RedLineLayout.forLevel(w.level);
        assertEquals(layout.seed(), rock.layout().seed());
        RedLineLayout.Wall wall = BluesWorld.wall(layout);
        int x = wall.worldX(100, 52), z = wall.worldZ(100, 52);
        double floor = RedLineLayout.canalAt(100, 52).floor();
        assertEquals(1.0, at(rock, x, (int) floor - 5, z), 1e-9);
        assertEquals(-1.0, at(rock, x, (int) floor + 3, z), 1e-9);
        // beside the wall the sea floor is held down to 44
        int ox = wall.worldX(0, 110), oz = wall.worldZ(0, 110);
        assertEquals((44 - 100) / 8.0, at(rock, ox, 100, oz), 1e-9);
        var foosha = layout.dawnIsland().at(-205, 0, 40);
        assertEquals(1.0, at(rock, foosha.getX(), 50, foosha.getZ()), 1e-9);
        assertEquals(-1.0, at(rock, foosha.getX(), 90, foosha.getZ()), 1e-9);

        DensityFunction marker = bind(new RedLineDensity(BASE, seed, UNBOUND, true, false, null));
        assertEquals(100.3, at(marker, x, 64, z), 1e-9);
        assertEquals(50.3, at(marker, ox, 64, oz), 1e-9);
        assertEquals(-99.7, at(marker, foosha.getX(), 64, foosha.getZ()), 1e-9);
        DawnIsland dawn = layout.dawnIsland();
        int fx = dawn.cx + 60, fz = dawn.cz - 60; // local (-60, -60), under Mt. Colubo
        assertTrue(dawn.inForest(fx, fz));
        assertEquals(-199.7, at(marker, fx, 64, fz), 1e-9);
        assertEquals(-99.7, at(marker, layout.shellsTown().cx, 64, layout.shellsTown().cz), 1e-9);
    }

    @Test
    void twinCapesModeUsesTheFixedWallAlone() {
        RedLineLayout.Wall wall = RedLineLayout.TWIN_CAPES_WALL;
        int x = wall.worldX(100, 52), z = wall.worldZ(100, 52), ox = wall.worldX(0, 110), oz = wall.worldZ(0, 110);
        DensityFunction capes = new RedLineDensity(BASE, UNBOUND, UNBOUND, false, true, RedLineLayout.TWIN_CAPES);
        assertEquals(1.0, at(capes, x, 100, z), 1e-9);
        assertEquals(0.3, at(capes, ox, 100, oz), 1e-9); // no cap beside it
        DensityFunction marker = new RedLineDensity(BASE, UNBOUND, UNBOUND, true, true, RedLineLayout.TWIN_CAPES);
        assertEquals(100.3, at(marker, x, 64, z), 1e-9);
        assertEquals(0.3, at(marker, ox, 64, oz), 1e-9); // and no half-raised band
    }
}
