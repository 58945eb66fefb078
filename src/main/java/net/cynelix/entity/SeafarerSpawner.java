/*
 * Hooked to the server tick by register, it acts once every 600 ticks and only in the overworld,
 * and only while both seafarerSpawning and doMobSpawning are on. For each non-spectator player it
 * rolls a one-in-three chance, picks pirate or marine with even odds, and counts that kind near
 * the player. When fewer than CAP are near, spot finds open ground on a ring around the player,
 * and a band is placed around it, each mob given its gear by finalizeSpawn.
 */
package net.cynelix.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Periodically spawns small bands of pirates or marines near players in the overworld,
 * capped per kind around each player.
 */
public final class SeafarerSpawner {

    /**
     * Registered when this class loads and true by default; turning it off stops this spawner
     * without affecting other mob spawning.
     */
    public static final GameRules.Key<GameRules.BooleanValue> SPAWNING =
        GameRules.register("seafarerSpawning", GameRules.Category.SPAWNING, GameRules.BooleanValue.create(true));

    private static final int EVERY = 600;
    private static final int CAP = 4;

    private SeafarerSpawner() {}

    public static void register() {
        NeoForge.EVENT_BUS.addListener(SeafarerSpawner::tick);
    }

    private static void tick(ServerTickEvent.Post event) {
        if (event.getServer().getTickCount() % EVERY != 0) return;
        ServerLevel level = event.getServer().overworld();
        if (!level.getGameRules().getBoolean(SPAWNING)
            || !level.getGameRules().getBoolean(GameRules.RULE_DOMOBSPAWNING)) return;
        for (ServerPlayer player : level.players()) {
            if (player.isSpectator()) continue;
            RandomSource random = level.random;
            if (random.nextInt(3) != 0) continue;
            EntityType<SeafarerEntity> type = random.nextBoolean() ? ModEntities.PIRATE.get() : ModEntities.MARINE.get();
            // The box extends 96 blocks along each axis from the player's bounding box, and only
            // mobs of the chosen type count, so the two sides are capped separately.
            int near = level.getEntitiesOfClass(SeafarerEntity.class, player.getBoundingBox().inflate(96),
                e -> e.getType() == type).size();
            if (near >= CAP) continue;
            BlockPos at = spot(level, player, random);
            if (at == null) continue;
            // nextInt(k) gives 0 to k-1, so with none nearby the band is 1 to 3. With 2 nearby,
            // min(3, 2) = 2 gives a band of 1 or 2, which keeps this player's count at most CAP.
            int band = 1 + random.nextInt(Math.min(3, CAP - near));
            for (int i = 0; i < band; i++) {
                // Each member lands within 2 blocks of the spot in x and z, snapped to the surface
                // again; unusable positions are skipped, so a band can come out smaller.
                BlockPos p = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                    at.offset(random.nextInt(5) - 2, 0, random.nextInt(5) - 2));
                if (!standable(level, p)) continue;
                SeafarerEntity e = type.create(level);
                if (e == null) continue;
                e.moveTo(p.getX() + 0.5, p.getY(), p.getZ() + 0.5, random.nextFloat() * 360f, 0f);
                e.finalizeSpawn(level, level.getCurrentDifficultyAt(p), MobSpawnType.EVENT, null);
                level.addFreshEntity(e);
            }
        }
    }

    /**
     * Makes up to 8 tries at a random point 28 to 56 blocks from the player, samples only loaded
     * chunks, and returns null if every try fails, in which case the player is skipped this pass.
     */
    private static BlockPos spot(ServerLevel level, ServerPlayer player, RandomSource random) {
        for (int tries = 0; tries < 8; tries++) {
            double angle = random.nextDouble() * Math.PI * 2;
            double distance = 28 + random.nextDouble() * 28;
            int x = (int) (player.getX() + Math.cos(angle) * distance);
            int z = (int) (player.getZ() + Math.sin(angle) * distance);
            if (!level.hasChunkAt(new BlockPos(x, 0, z))) continue;
            BlockPos p = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, new BlockPos(x, 0, z));
            if (standable(level, p)) return p;
        }
        return null;
    }

    private static boolean standable(Level level, BlockPos p) {
        // Needs a solid, full-rendering block below, no fluid at the feet, and air in both the
        // foot block and the head block.
        return level.getBlockState(p.below()).isSolidRender(level, p.below())
            && level.getFluidState(p).isEmpty()
            && level.getBlockState(p).isAir()
            && level.getBlockState(p.above()).isAir();
    }
}
