package net.cynelix.worldgen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.cynelix.RedLineEvents;
import net.cynelix.entity.ModEntities;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.storage.PrimaryLevelData;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.MobSpawnEvent;
import net.neoforged.neoforge.event.level.LevelEvent;
import org.junit.jupiter.api.Test;

/** The game-bus listeners: the starter spawn of a new world and the indoor monster ban on Dawn Island. */
class WorldgenEventsTest {

    private static LevelEvent.CreateSpawnPosition createSpawn(ServerLevel level) {
        return NeoForge.EVENT_BUS.post(new LevelEvent.CreateSpawnPosition(level,
                (PrimaryLevelData) level.getServer().getWorldData()));
    }

    @Test
    void starterSpawnTakesTheNearestChunkRingWithGround() {
        BluesWorld w = new BluesWorld();
        PrimaryLevelData data = (PrimaryLevelData) w.host.server().getWorldData();
        data.setSpawn(new BlockPos(5, 5, 5), 45f);
        // no ground near the origin: the heightmap column at (0, 0)
        assertTrue(createSpawn(w.level).isCanceled());
        assertEquals(new BlockPos(0, w.level.getMinBuildHeight(), 0), data.getSpawnPos());
        assertEquals(0f, data.getSpawnAngle());
        // ring 2 ground loses to ring 1 ground, which loses to the origin chunk's
        w.level.setBlock(new BlockPos(40, 70, 40), Blocks.STONE.defaultBlockState(), 3);
        w.level.setBlock(new BlockPos(-3, 66, 20), Blocks.GRASS_BLOCK.defaultBlockState(), 3);
        createSpawn(w.level);
        assertEquals(new BlockPos(-3, 67, 20), data.getSpawnPos());
        w.level.setBlock(new BlockPos(7, 64, 9), Blocks.SAND.defaultBlockState(), 3);
        createSpawn(w.level);
        assertEquals(new BlockPos(7, 65, 9), data.getSpawnPos());
        // leaves and water are no place to stand
        w.level.setBlock(new BlockPos(7, 64, 9), Blocks.OAK_LEAVES.defaultBlockState(), 3);
        w.level.setBlock(new BlockPos(-3, 66, 20), Blocks.WATER.defaultBlockState(), 3);
        createSpawn(w.level);
        assertEquals(new BlockPos(40, 71, 40), data.getSpawnPos());
    }

    @Test
    void starterSpawnLeavesOtherWorldsAlone() {
        BluesWorld w = new BluesWorld();
        ServerLevel grandLine = w.host.server().getLevel(RedLineEvents.GRAND_LINE);
        PrimaryLevelData data = (PrimaryLevelData) w.host.server().getWorldData();
        data.setSpawn(new BlockPos(5, 5, 5), 45f);
        assertFalse(createSpawn(grandLine).isCanceled());
        assertEquals(new BlockPos(5, 5, 5), data.getSpawnPos());
        assertEquals(45f, data.getSpawnAngle());
    }

    private static MobSpawnEvent.PositionCheck.Result check(ServerLevel level, EntityType<? extends Mob> type, BlockPos at) {
        Mob mob = type.create(level);
        mob.moveTo(at.getX() + 0.5, at.getY(), at.getZ() + 0.5, 0, 0);
        return NeoForge.EVENT_BUS.post(new MobSpawnEvent.PositionCheck(mob, level, MobSpawnType.NATURAL)).getResult();
    }

    @Test
    void monstersMayNotSpawnUnderRoofsOnDawnIsland() {
        BluesWorld w = new BluesWorld();
        DawnIsland d = w.dawn();
        int lx = -190, lz = 30;
        BlockPos floor = d.at(lx, d.groundY(lx, lz) + 1, lz);
        EntityType<? extends Mob> monster = ModEntities.MONSTROUS_BIRD.get();
        assertEquals(MobSpawnEvent.PositionCheck.Result.DEFAULT, check(w.level, monster, floor));
        w.level.setBlock(floor.above(30), Blocks.OAK_LEAVES.defaultBlockState(), 3);
        assertEquals(MobSpawnEvent.PositionCheck.Result.DEFAULT, check(w.level, monster, floor));
        w.level.setBlock(floor.above(4), Blocks.OAK_PLANKS.defaultBlockState(), 3);
        assertEquals(MobSpawnEvent.PositionCheck.Result.FAIL, check(w.level, monster, floor));
        // a creature under the same roof, a monster in a cave below the ground, and one far off the island
        assertEquals(MobSpawnEvent.PositionCheck.Result.DEFAULT, check(w.level, ModEntities.NEWS_COO.get(), floor));
        assertEquals(MobSpawnEvent.PositionCheck.Result.DEFAULT, check(w.level, monster, floor.below(3)));
        BlockPos far = new BlockPos(d.cx + DawnIsland.REACH + 10, floor.getY(), d.cz);
        w.level.setBlock(far.above(4), Blocks.OAK_PLANKS.defaultBlockState(), 3);
        assertEquals(MobSpawnEvent.PositionCheck.Result.DEFAULT, check(w.level, monster, far));
        // a roof more than 40 blocks up is open sky
        w.level.setBlock(floor.above(4), Blocks.AIR.defaultBlockState(), 3);
        w.level.setBlock(floor.above(41), Blocks.STONE.defaultBlockState(), 3);
        assertEquals(MobSpawnEvent.PositionCheck.Result.DEFAULT, check(w.level, monster, floor));
    }
}
