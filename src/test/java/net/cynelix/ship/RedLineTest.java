package net.cynelix.ship;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Optional;

import com.mojang.serialization.MapCodec;

import example.OnePieceHost;
import net.cynelix.RedLineEvents;
import net.cynelix.worldgen.BluesBiomeSource;
import net.cynelix.worldgen.DawnIsland;
import net.cynelix.worldgen.MissLoveDuck;
import net.cynelix.worldgen.RedLineLayout;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerChunkCache;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.biome.FixedBiomeSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.DensityFunctions;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.synth.NormalNoise;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Ships in an overworld of the Blues, as the mod's world preset makes it: the Red Line and Miss Love Duck. */
class RedLineTest {
    Dock d;
    RedLineLayout layout;

    @BeforeEach
    void blues() {
        OnePieceHost host = OnePieceHost.start();
        Registry<NormalNoise.NoiseParameters> noises = host.server().registryAccess().registryOrThrow(Registries.NOISE);
        if (!noises.containsKey(RedLineLayout.SEED_NOISE.location()))
            noises.register(RedLineLayout.SEED_NOISE, new NormalNoise.NoiseParameters(-7, 1.0, 1.0));
        Holder<Biome> sea = Holder.direct(new Biome(0.5F));
        BiomeSource blues = new BluesBiomeSource(new FixedBiomeSource(sea), sea, sea, sea, sea, sea,
                Optional.empty(), 100, Optional.empty(), Optional.empty(), Optional.empty(), Optional.empty());
        ChunkGenerator generator = new ChunkGenerator(blues) {
            @Override protected MapCodec<? extends ChunkGenerator> codec() { return null; }
            @Override public int getSeaLevel() { return 63; }
            @Override public int getBaseHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor l, RandomState r) {
                return l.getMinBuildHeight();
            }
        };
        var zero = DensityFunctions.zero();
        RandomState random = RandomState.create(host.server().registryAccess().lookupOrThrow(Registries.NOISE), 0L,
                new Climate.Sampler(zero, zero, zero, zero, zero, zero));
        ServerLevel level = new ServerLevel(host.server(), Level.OVERWORLD, new DimensionType(true, false, true, -64, 384),
                new ServerChunkCache(generator, random, ChunkGeneratorStructureState.createForNormal(random, 0L, blues,
                        host.server().registryAccess().lookupOrThrow(Registries.STRUCTURE_SET))));
        host.server().addLevel(level);
        d = new Dock(host, level).raft();
        layout = RedLineLayout.forLevel(level);
    }

    @Test
    void aShipOverTheLipOfTheRedLineFallsIntoTheGrandLine() {
        assertEquals(List.of("ship.onepiece.set_sail"), d.useWheel(d.dev, false));
        ShipEntity ship = (ShipEntity) d.dev.getVehicle();
        RedLineLayout.Wall wall = layout.wallInCell(1, 1);
        // She has sailed up the canal to the lip: 80 blocks in from the wall's centre line, 100 up.
        ship.moveTo(wall.worldX(0, -80) + 0.5, 101, wall.worldZ(0, -80) + 0.5, 0, 0);
        d.host.tick(1);
        ShipEntity arrived = (ShipEntity) d.dev.getVehicle();
        assertSame(d.host.server().getLevel(RedLineEvents.GRAND_LINE), arrived.level());
        assertEquals(RedLineEvents.ARRIVAL.x, arrived.getX(), 1e-6);
        assertEquals(90, arrived.getYRot(), 1e-4); // bow to +z
    }

    @Test
    void missLoveDuckIsKeptIntact() {
        DawnIsland dawn = DawnIsland.forLevel(d.level);
        BlockPos deck = BlockPos.containing(MissLoveDuck.alvidaSpot(dawn)).below();
        d.level.setBlock(deck, Blocks.OAK_PLANKS.defaultBlockState(), 3);
        d.dev.gameMode.destroyBlock(deck);
        assertTrue(d.level.getBlockState(deck).is(Blocks.OAK_PLANKS));
        assertEquals(List.of("ship.onepiece.not_crew"), Dock.told(d.dev));
    }
}
