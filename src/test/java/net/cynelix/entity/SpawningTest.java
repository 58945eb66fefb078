/*
 * Checks the mod's spawning on a test server: that every living mod entity type has default
 * attributes, and that the spawning game rules work. The rules are doMobSpawning plus the mod's
 * rules for vanilla mobs, seafarers and wildlife. Each test builds a flat floor near the origin,
 * switches rules through commands, runs the server for a number of ticks and then looks at the
 * mobs within 100 blocks of the player. A mob is matched either by its type or by its registry
 * path alone. A path carries no namespace, so vanilla "cod" and the mod's "big_tiger" sit in the
 * same set.
 */
package net.cynelix.entity;

import static org.junit.jupiter.api.Assertions.*;

import java.util.*;
import java.util.stream.Collectors;

import example.OnePieceHost;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.*;
import net.minecraft.world.entity.*;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.level.*;
import net.minecraft.world.level.block.*;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.FinalizeSpawnEvent;
import org.junit.jupiter.api.*;

class SpawningTest {
    OnePieceHost host;
    ServerPlayer p;
    ServerLevel level;

    @BeforeEach
    void start() {
        host = OnePieceHost.start();
        p = host.player();
        level = p.serverLevel();
        // Kept out of fights with whatever spawns.
        p.setGameMode(GameType.CREATIVE);
    }

    /**
     * Boolean concatenation turns the flag into the words "true" or "false", so this runs for
     * example "/gamerule <id> false" through the host.
     */
    void rule(GameRules.Key<GameRules.BooleanValue> key, boolean on) {
        host.run("/gamerule " + key.getId() + " " + on);
    }

    /** A floor of this block at the top of the flat world, out to r blocks around the origin, d deep. */
    void floor(Block block, int r, int d) {
        // Covers a square of (2r+1) by (2r+1) columns, filling y from -60 up to -60+d-1. With r=64
        // and d=1 that is one layer of 129×129 blocks at y=-60. Flag 2 sends the change to clients
        // without neighbour updates.
        for (int x = -r; x <= r; x++)
            for (int z = -r; z <= r; z++)
                for (int y = -60; y < -60 + d; y++) level.setBlock(new BlockPos(x, y, z), block.defaultBlockState(), 2);
    }

    Set<String> kinds() {
        // Collects only the registry path of each mob's type, so duplicates collapse and the
        // namespace is lost.
        return level.getEntitiesOfClass(Mob.class, p.getBoundingBox().inflate(100)).stream()
                .map(m -> BuiltInRegistries.ENTITY_TYPE.getKey(m.getType()).getPath()).collect(Collectors.toSet());
    }

    long count(EntityType<?> type) {
        return level.getEntitiesOfClass(Mob.class, p.getBoundingBox().inflate(100), m -> m.getType() == type).size();
    }

    @Test
    void entityTypesRegisterWithAttributes() {
        // Picks out every registered type whose id is in the "onepiece" namespace.
        List<EntityType<?>> mine = BuiltInRegistries.ENTITY_TYPE.stream()
                .filter(t -> BuiltInRegistries.ENTITY_TYPE.getKey(t).getNamespace().equals("onepiece")).toList();
        for (EntityType<?> type : mine) {
            // Only types whose fresh instance is a LivingEntity need an attribute supplier; the
            // type's name is the failure message.
            if (type.create(level) instanceof LivingEntity) assertTrue(DefaultAttributes.hasSupplier(type), type.toString());
        }
        // Pins the expected max health of four mod creatures, as freshly created.
        assertEquals(26, ModEntities.PIRATE.get().create(level).getMaxHealth());
        assertEquals(20, ModEntities.CHARACTER.get().create(level).getMaxHealth());
        assertEquals(180, ModEntities.WILD_BEAR.get().create(level).getMaxHealth());
        assertEquals(110, ModEntities.WILD_BOAR.get().create(level).getMaxHealth());
    }

    boolean cancelled(Mob mob, MobSpawnType type) {
        // Posts a finalize event for the mob at (0, -60, 0) with no spawn group data, and reports
        // whether any listener cancelled the spawn.
        return NeoForge.EVENT_BUS.post(new FinalizeSpawnEvent(mob, level, 0, -60, 0,
                level.getCurrentDifficultyAt(BlockPos.ZERO), type, null)).isSpawnCancelled();
    }

    @Test
    void vanillaMobSpawningRuleStopsOnlyNaturalVanillaMonsters() {
        Mob zombie = EntityType.ZOMBIE.create(level);
        assertFalse(cancelled(zombie, MobSpawnType.NATURAL), "on by default");
        // With the vanilla rule off, both natural and patrol spawns of a zombie are cancelled. A
        // /summon, a mod monster and a non-monster are not.
        rule(VanillaMobRule.SPAWNING, false);
        assertTrue(cancelled(zombie, MobSpawnType.NATURAL));
        assertTrue(cancelled(zombie, MobSpawnType.PATROL));
        host.run("/summon minecraft:zombie");
        assertEquals(1, count(EntityType.ZOMBIE), "a summoned one still comes");
        assertFalse(cancelled(ModEntities.BIG_TIGER.get().create(level), MobSpawnType.NATURAL), "the mod's own monster");
        assertFalse(cancelled(EntityType.COD.create(level), MobSpawnType.NATURAL), "not a monster");
    }

    @Test
    void seafarerBandsGatherAroundPlayers() {
        floor(Blocks.GRASS_BLOCK, 64, 1);
        rule(GameRules.RULE_DOMOBSPAWNING, false);
        // 1200 ticks with doMobSpawning off must bring no seafarers; the same wait is then
        // repeated with only the seafarer rule off.
        host.tick(1200);
        assertTrue(count(ModEntities.PIRATE.get()) + count(ModEntities.MARINE.get()) == 0, "doMobSpawning is off");
        rule(GameRules.RULE_DOMOBSPAWNING, true);
        rule(SeafarerSpawner.SPAWNING, false);
        host.tick(1200);
        assertTrue(count(ModEntities.PIRATE.get()) + count(ModEntities.MARINE.get()) == 0, "seafarerSpawning is off");
        rule(SeafarerSpawner.SPAWNING, true);
        // 600 × 24 = 14 400 ticks with both rules on. Afterwards there must be some seafarers, but
        // at most four of each side.
        host.tick(600 * 24);
        long pirates = count(ModEntities.PIRATE.get()), marines = count(ModEntities.MARINE.get());
        assertTrue(pirates + marines > 0);
        assertTrue(pirates <= 4 && marines <= 4, pirates + " pirates, " + marines + " marines");
        for (SeafarerEntity s : level.getEntitiesOfClass(SeafarerEntity.class, p.getBoundingBox().inflate(100))) {
            assertFalse(s.getMainHandItem().isEmpty(), "armed as they spawn");
        }
    }

    @Test
    void wildlifeRoamsTheLandByHabitat() {
        floor(Blocks.GRASS_BLOCK, 64, 1);
        // Standing at x = -0.5 keeps the player on the negative-x side, which the check on allowed
        // kinds below depends on.
        p.teleportTo(-0.5, -60, 0.5);
        rule(SeafarerSpawner.SPAWNING, false);
        rule(WildlifeSpawner.SPAWNING, false);
        // With both mod spawners off, no mob of any kind may appear within 1000 ticks.
        host.tick(1000);
        assertTrue(kinds().isEmpty(), kinds().toString());
        rule(WildlifeSpawner.SPAWNING, true);
        host.tick(200 * 30);
        Set<String> kinds = kinds();
        assertFalse(kinds.isEmpty());
        // Plains: no boars (Mt. Colubo, woods, Dawn Island); x < 0: no birds of the north-east quadrant.
        assertTrue(Set.of("big_tiger", "wild_bear", "giant_centipede", "news_coo").containsAll(kinds), kinds.toString());
    }

    @Test
    void seaLifeFillsDeepWaterByBiome() {
        rule(SeafarerSpawner.SPAWNING, false);
        // Eight layers of water, y = -60 to -53, over a 97×97 square. The stone block in the top
        // layer gives the player somewhere to stand at y = -52.
        floor(Blocks.WATER, 48, 8);
        level.setBlock(new BlockPos(0, -53, 0), Blocks.STONE.defaultBlockState(), 2);
        p.teleportTo(0.5, -52, 0.5);
        host.tick(200);
        Set<String> kinds = kinds();
        assertFalse(kinds.isEmpty());
        // Plains is none of the Blues: salmon, tropical fish, pufferfish and elephant tuna stay away,
        // and glow squid want water deeper than this.
        assertTrue(Set.of("cod", "squid", "dolphin", "flying_fish", "panda_shark", "news_coo").containsAll(kinds), kinds.toString());
        // Caps the cod at 56 so the water does not fill without limit.
        assertTrue(count(EntityType.COD) <= 56);
    }
}
