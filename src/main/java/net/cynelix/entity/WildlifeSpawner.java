package net.cynelix.entity;

import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BiomeTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.cynelix.RedLineEvents;

/**
 * Spawner for ambient wildlife on land, in the air and at sea. A periodic tick
 * looks around each player, rolls a species table by weight, and spawns a small
 * group nearby if the area cap for that species isn't reached yet.
 */
public final class WildlifeSpawner {
    /** Gate it: /gamerule wildlifeSpawning — also respects the vanilla
     *  doMobSpawning rule. */
    public static final GameRules.Key<GameRules.BooleanValue> SPAWNING =
            GameRules.register("wildlifeSpawning", GameRules.Category.SPAWNING,
                    GameRules.BooleanValue.create(true));

    /** Where an entry prefers to be found. */
    private enum Where { LAND, AIR, WATER, DEEP_WATER }

    /** type, area-cap, weight, placement, group cap, biome gate. */
    private record Entry(EntityType<? extends Mob> type, int cap, int weight,
                         Where where, int group, Predicate<Holder<Biome>> biome) {}

    private WildlifeSpawner() {
        // static utility — no instances
    }

    /**
     * Call this once; each call adds another pair of listeners and doubles the spawn rate.
     */
    public static void register() {
        NeoForge.EVENT_BUS.addListener(WildlifeSpawner::tick);
        NeoForge.EVENT_BUS.addListener(WildlifeSpawner::seaTick);
    }

    /** Sea life: every second, up to three weighted picks per player from the
     *  sea table of this level. */
    private static void seaTick(ServerTickEvent.Post event) {
        // The server runs at 20 ticks per second, so this fires once a second.
        if (event.getServer().getTickCount() % SEA_EVERY != 0) {
            return;
        }
        for (ServerLevel level : java.util.Arrays.asList(event.getServer().overworld(),
                event.getServer().getLevel(RedLineEvents.GRAND_LINE))) {
            // Both this mod's rule and vanilla doMobSpawning must be on for a level to get any
            // spawns.
            if (level == null || !level.getGameRules().getBoolean(SPAWNING)
                    || !level.getGameRules().getBoolean(GameRules.RULE_DOMOBSPAWNING)) {
                continue;
            }
            for (ServerPlayer player : level.players()) {
                if (player.isSpectator()) {
                    continue;
                }
                RandomSource r = level.random;
                java.util.List<Entry> entries = seaEntries(level);
                int total = entries.stream().mapToInt(Entry::weight).sum();
                // Each pick runs its own attempt, and the cap is counted again each time, so
                // several picks on one entry still respect its cap.
                for (int k = 0; k < 3; k++) {      // up to 3 picks per check
                    // Every sea entry has a positive weight, so total is positive. Both sea tables
                    // add up to 116.
                    int pick = r.nextInt(total);
                    for (Entry e : entries) {
                        // Subtracting running weights picks an entry with chance weight/total.
                        // Example: pick 50 drops to 20 after cod and to 2 after salmon, then goes
                        // below zero on tropical fish.
                        if ((pick -= e.weight()) < 0) {
                            attempt(level, player, e, r);
                            break;
                        }
                    }
                }
            }
        }
    }

    private static java.util.List<Entry> seaEntries(ServerLevel level) {
        boolean grandLine = level.dimension() == net.cynelix.RedLineEvents.GRAND_LINE;
        // Cold and warm bands by Blue; the Grand Line counts as both.
        Predicate<Holder<Biome>> cold = b -> grandLine || b.is(NORTH_BLUE) || b.is(EAST_BLUE) || b.is(STARTER_WATERS);
        Predicate<Holder<Biome>> warm = b -> grandLine || b.is(SOUTH_BLUE) || b.is(WEST_BLUE) || b.is(EAST_BLUE);
        Predicate<Holder<Biome>> any = b -> true;                      // no biome gate
        java.util.List<Entry> list = new java.util.ArrayList<>();
        // In the Grand Line the South Blue exclusion does not apply, so cod appear everywhere
        // there.
        list.add(new Entry(EntityType.COD, 56, 30, Where.WATER, 10,
                b -> !b.is(SOUTH_BLUE) || grandLine));                 // everywhere but South Blue
        list.add(new Entry(EntityType.SALMON, 36, 18, Where.WATER, 8, cold));
        list.add(new Entry(EntityType.TROPICAL_FISH, 64, 30, Where.WATER, 10, warm));
        list.add(new Entry(EntityType.PUFFERFISH, 12, 6, Where.WATER, 4, warm));
        list.add(new Entry(EntityType.SQUID, 20, 10, Where.WATER, 6, any));
        list.add(new Entry(EntityType.GLOW_SQUID, 12, 5, Where.DEEP_WATER, 5, any));  // sunless depths
        list.add(new Entry(EntityType.DOLPHIN, 12, 5, Where.WATER, 5, any));
        // More flying fish in the Grand Line.
        list.add(new Entry(ModEntities.FLYING_FISH.get(), grandLine ? 24 : 18,
                grandLine ? 12 : 10, Where.WATER, grandLine ? 7 : 6, any));
        // Outside the Grand Line the two rare entries add weight 2, which the lower flying-fish
        // weight offsets.
        if (!grandLine) {
            list.add(new Entry(ModEntities.PANDA_SHARK.get(), 2, 1, Where.WATER, 1, any));
            list.add(new Entry(ModEntities.ELEPHANT_TUNA.get(), 1, 1, Where.WATER, 1,
                    b -> b.is(SOUTH_BLUE)));                           // South Blue only
        }
        return list;
    }

    private static final int EVERY = 200; // 10s

    private static void tick(ServerTickEvent.Post event) {
        if (event.getServer().getTickCount() % EVERY != 0) {
            return;
        }
        for (ServerLevel level : java.util.Arrays.asList(event.getServer().overworld(),
                event.getServer().getLevel(net.cynelix.RedLineEvents.GRAND_LINE))) {
            if (level == null || !level.getGameRules().getBoolean(SPAWNING)
                    || !level.getGameRules().getBoolean(net.minecraft.world.level.GameRules.RULE_DOMOBSPAWNING)) {
                continue;
            }
            for (ServerPlayer player : level.players()) {
                if (player.isSpectator()) {
                    continue;
                }
                RandomSource r = level.random;
                // Only 1 in 3 checks per player tries a spawn at all.
                if (r.nextInt(3) != 0) {
                    continue;
                }
                java.util.List<Entry> entries = entries(level, player);
                int total = entries.stream().mapToInt(Entry::weight).sum();
                // The News Coo entry always has weight 3, so in practice total is never zero here.
                if (total <= 0) {
                    continue;
                }
                int pick = r.nextInt(total);
                for (Entry e : entries) {
                    if ((pick -= e.weight()) < 0) {
                        attempt(level, player, e, r);
                        break;
                    }
                }
            }
        }
    }

    /** The land and air species table for this player's surroundings. */
    private static java.util.List<Entry> entries(ServerLevel level, ServerPlayer player) {
        boolean overworld = level.dimension() == Level.OVERWORLD;
        boolean grandLine = level.dimension() == net.cynelix.RedLineEvents.GRAND_LINE;
        java.util.List<Entry> list = new java.util.ArrayList<>();
        // Wild boars on Mt. Colubo.
        Predicate<Holder<Biome>> colubo = b -> b.is(MT_COLUBO);
        list.add(new Entry(ModEntities.WILD_BOAR.get(), 3, 4, Where.LAND, 2, colubo));
        // Rare land beasts anywhere off the ocean.
        Predicate<Holder<Biome>> land = b -> !b.is(BiomeTags.IS_OCEAN) && !b.is(BiomeTags.IS_DEEP_OCEAN);
        list.add(new Entry(ModEntities.BIG_TIGER.get(), 1, 1, Where.LAND, 1, land));
        list.add(new Entry(ModEntities.WILD_BEAR.get(), 1, 1, Where.LAND, 1, land));
        list.add(new Entry(ModEntities.GIANT_CENTIPEDE.get(), 1, 1, Where.LAND, 1, land));
        // Wild boars in woodland and on Dawn Island.
        list.add(new Entry(ModEntities.WILD_BOAR.get(), 2, 3, Where.LAND, 2,
                b -> b.is(BiomeTags.IS_FOREST) || b.is(BiomeTags.IS_JUNGLE) || b.is(BiomeTags.IS_TAIGA)
                        || b.is(DAWN_ISLAND)));
        // News Coos in any biome.
        list.add(new Entry(ModEntities.NEWS_COO.get(), 3, 3, Where.AIR, 2, b -> true));
        // Overworld only: large birds in the x >= 0, z < 0 quadrant.
        if (overworld && player.getX() >= 0.0 && player.getZ() < 0.0) {
            list.add(new Entry(ModEntities.MONSTROUS_BIRD.get(), 1, 1, Where.AIR, 1, b -> true));
            list.add(new Entry(ModEntities.BIG_BIRD.get(), 1, 1, Where.LAND, 1,
                    b -> !b.is(MT_COLUBO) && !b.is(BiomeTags.IS_BEACH)));
        }
        return list;
    }

    /** Cap check within 96 blocks of the player, then find a spot and spawn a
     *  small group clustered there. */
    private static void attempt(ServerLevel level, ServerPlayer player, Entry e, RandomSource r) {
        // The box is the player's bounding box grown 96 blocks each way, so this is a cube, not a
        // sphere. Only mobs of the exact same type count, so both wild boar entries share one
        // count.
        int near = level.getEntitiesOfClass(Mob.class, player.getBoundingBox().inflate(96.0),
                m -> m.getType() == e.type()).size();
        if (near >= e.cap()) {
            return;
        }
        BlockPos at = spot(level, player, e, r);
        if (at == null) {
            return;
        }
        // The group size is 1 to min(group, cap - near), so one attempt never spawns past the cap.
        // near < cap here, so the bound is at least 1, but an entry with group 0 would make
        // nextInt throw. Example: cod with group 10, cap 56 and 50 nearby gives min(10, 6) = 6, so
        // 1 to 6 fish.
        int n = 1 + r.nextInt(Math.min(e.group(), e.cap() - near));
        for (int i = 0; i < n; i++) {
            // the anchor is exact; the rest scatter, needing their own fit
            BlockPos p = i == 0 ? at : at.offset(r.nextInt(5) - 2, 0, r.nextInt(5) - 2);
            if (i > 0 && !suits(level, p, e)) {
                continue;
            }
            Mob mob = e.type().create(level);
            if (mob == null) {
                continue;
            }
            mob.moveTo(p.getX() + 0.5, p.getY(), p.getZ() + 0.5, r.nextFloat() * 360.0F, 0.0F);
            // A mob that overlaps blocks is dropped rather than added, so a group can come out
            // smaller than n.
            if (!level.noCollision(mob)) {
                mob.discard();
                continue;
            }
            // finalizeSpawn runs before the mob joins the level, so its difficulty-based setup is
            // done when it appears.
            mob.finalizeSpawn(level, level.getCurrentDifficultyAt(p), MobSpawnType.EVENT, null);
            level.addFreshEntity(mob);
        }
    }

    /** Where to put these: a random spot in a distance band around the player,
     *  placed by type and checked with {@link #suits}; up to 6 tries. */
    private static BlockPos spot(ServerLevel level, ServerPlayer player, Entry e, RandomSource r) {
        for (int tries = 0; tries < 6; tries++) {
            boolean wet = e.where() == Where.WATER || e.where() == Where.DEEP_WATER;
            double a = r.nextDouble() * Mth.TWO_PI;
            // Water spawns 10-40 blocks out, land and air spawns 24-48.
            double d = wet ? 10 + r.nextDouble() * 30 : 24 + r.nextDouble() * 24;
            int x = Mth.floor(player.getX() + Math.cos(a) * d);
            int z = Mth.floor(player.getZ() + Math.sin(a) * d);
            // Only spots in loaded chunks are used for the heightmap and block reads below.
            if (!level.hasChunkAt(new BlockPos(x, 0, z))) {
                continue;
            }
            BlockPos p = switch (e.where()) {
                case LAND -> level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                        new BlockPos(x, 0, z));
                // Fliers start 10 to 19 blocks above the highest motion-blocking block, leaves
                // included.
                case AIR -> level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING, new BlockPos(x, 0, z))
                        .above(10 + r.nextInt(10));
                case WATER -> {
                    // somewhere in a water column at least 5 deep
                    int top = level.getHeight(Heightmap.Types.WORLD_SURFACE, x, z);
                    int floor = level.getHeight(Heightmap.Types.OCEAN_FLOOR, x, z);
                    yield top - floor < 5 ? null
                            : new BlockPos(x, floor + 1 + r.nextInt(top - floor - 3), z);
                }
                case DEEP_WATER -> {
                    // sunless depths only: the lower half of the water column
                    int top = level.getHeight(Heightmap.Types.WORLD_SURFACE, x, z);
                    int floor = level.getHeight(Heightmap.Types.OCEAN_FLOOR, x, z);
                    yield top - floor < 14 ? null
                            : new BlockPos(x, floor + 1 + r.nextInt(Math.max(1, (top - floor) / 2 - 2)), z);
                }
            };
            if (p != null && suits(level, p, e)) {
                return p;
            }
        }
        return null;
    }

    /** Biome and placement check, in one place (used on the anchor and
     *  on packmates alike). */
    private static boolean suits(ServerLevel level, BlockPos p, Entry e) {
        if (!e.biome().test(level.getBiome(p))) {
            return false;
        }
        return switch (e.where()) {
            // A land spot needs a solid block below, no fluid at the spot or below it, and two
            // blocks of air for the mob's height.
            case LAND -> level.getBlockState(p.below()).isSolid()
                    && level.getFluidState(p).isEmpty() && level.getFluidState(p.below()).isEmpty()
                    && level.getBlockState(p).isAir() && level.getBlockState(p.above()).isAir();
            case AIR -> level.getBlockState(p).isAir();
            // water at the spot and one block above
            case WATER, DEEP_WATER -> level.getFluidState(p).is(net.minecraft.tags.FluidTags.WATER)
                    && level.getFluidState(p.above()).is(net.minecraft.tags.FluidTags.WATER);
        };
    }

    // --- habitat biome gates -------------------------------------------------

    private static final net.minecraft.resources.ResourceKey<Biome> MT_COLUBO = biome("mt_colubo");
    private static final net.minecraft.resources.ResourceKey<Biome> DAWN_ISLAND = biome("dawn_island");

    private static net.minecraft.resources.ResourceKey<Biome> biome(String id) {
        return net.minecraft.resources.ResourceKey.create(net.minecraft.core.registries.Registries.BIOME,
                net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("onepiece", id));
    }

    // --- sea biome gates -----------------------------------------------------

    private static final net.minecraft.resources.ResourceKey<Biome> NORTH_BLUE = biome("north_blue");
    private static final net.minecraft.resources.ResourceKey<Biome> EAST_BLUE = biome("east_blue");
    private static final net.minecraft.resources.ResourceKey<Biome> WEST_BLUE = biome("west_blue");
    private static final net.minecraft.resources.ResourceKey<Biome> STARTER_WATERS = biome("starter_waters");
    private static final net.minecraft.resources.ResourceKey<Biome> SOUTH_BLUE = biome("south_blue");

    private static final int SEA_EVERY = 20; // 1s
}
