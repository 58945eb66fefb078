// Stand-in for net.minecraft.server.level.ServerLevel of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import org.jetbrains.annotations.Nullable;

/**
 * A level on the server. Its tick advances time, runs due block ticks, ticks its entities (each
 * wrapped in the loader's EntityTickEvent), ticks block entities, and keeps track of which player
 * sees which entity (a player tracks an entity within its type's tracking range).
 */
public class ServerLevel extends Level implements WorldGenLevel {
    /**
     * Unlike the game's ServerLevel, only the ticks, the entity tracking and chunk generation on
     * first need are run here: no weather timers are kept, fluid ticks are dropped and particle
     * methods send no packets, so effects that rely on them do not happen in this stub.
     */
    private final MinecraftServer server;
    private final ServerChunkCache chunkSource;
    private final DimensionDataStorage dataStorage = new DimensionDataStorage();
    private final List<ServerPlayer> players = new ArrayList<>();
    private final List<ScheduledTick> blockTicks = new ArrayList<>();
    private final Map<Entity, Set<ServerPlayer>> seenBy = new HashMap<>();
    private Holder<Biome> fallbackBiome;
    public boolean noSave;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, DimensionType dimensionType,
                       ServerChunkCache chunkSource) {
        super(dimension, dimensionType, server.registryAccess(), false);
        this.server = server;
        this.chunkSource = chunkSource;
        chunkSource.level = this;
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    @Override
    public ServerLevel getLevel() {
        return this;
    }

    public ServerChunkCache getChunkSource() {
        return chunkSource;
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    @Override
    public GameRules getGameRules() {
        return server.getGameRules();
    }

    @Override
    public Difficulty getDifficulty() {
        return server.getWorldData().getDifficulty();
    }

    @Override
    public long getSeed() {
        return server.getWorldData().worldGenOptions().seed();
    }

    @Override
    public int getSeaLevel() {
        ChunkGenerator generator = chunkSource.getGenerator();
        return generator != null ? generator.getSeaLevel() : super.getSeaLevel();
    }

    public void setDayTime(long time) {
        this.dayTime = time;
        updateSkyBrightness();
    }

    /**
     * Only the rain and thunder levels are set, and at once; clearTime and weatherTime are ignored
     * here, while the game stores them as the level's clear-weather, rain and thunder timers.
     */
    public void setWeatherParameters(int clearTime, int weatherTime, boolean raining, boolean thundering) {
        setRainLevel(raining ? 1.0F : 0.0F);
        setThunderLevel(thundering ? 1.0F : 0.0F);
    }

    /**
     * The biome at quarter-block coordinates: from the generator's biome source when this level has
     * a generator, otherwise the biome named "minecraft:plains" when the biome registry has it,
     * otherwise a temperate biome of its own.
     */
    @Override
    public Holder<Biome> getNoiseBiome(int quartX, int quartY, int quartZ) {
        ChunkGenerator generator = chunkSource.getGenerator();
        if (generator != null && chunkSource.randomState() != null) {
            return generator.getBiomeSource().getNoiseBiome(quartX, quartY, quartZ, chunkSource.randomState().sampler());
        }
        if (fallbackBiome == null) {
            fallbackBiome = registryAccess().registry(Registries.BIOME)
                    .flatMap(r -> r.getHolder(ResourceLocation.withDefaultNamespace("plains")))
                    .<Holder<Biome>>map(h -> h)
                    .orElseGet(() -> Holder.direct(new Biome(0.8F)));
        }
        return fallbackBiome;
    }

    // ---- chunks: generated when first needed ------------------------------------------

    @Override
    public BlockState getBlockState(BlockPos pos) {
        chunkSource.generate(pos.getX() >> 4, pos.getZ() >> 4);
        return super.getBlockState(pos);
    }

    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags, int recursionLeft) {
        chunkSource.generate(pos.getX() >> 4, pos.getZ() >> 4);
        return super.setBlock(pos, state, flags, recursionLeft);
    }

    @Nullable
    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        chunkSource.generate(pos.getX() >> 4, pos.getZ() >> 4);
        return super.getBlockEntity(pos);
    }

    @Override
    public net.minecraft.world.level.chunk.LevelChunk getChunk(int chunkX, int chunkZ) {
        chunkSource.generate(chunkX, chunkZ);
        return super.getChunk(chunkX, chunkZ);
    }

    // ---- players and entities -------------------------------------------------------

    @Override
    public List<ServerPlayer> players() {
        return players;
    }

    public List<ServerPlayer> getPlayers(Predicate<? super ServerPlayer> predicate) {
        List<ServerPlayer> found = new ArrayList<>();
        for (ServerPlayer p : players) if (predicate.test(p)) found.add(p);
        return found;
    }

    @Nullable
    public ServerPlayer getRandomPlayer() {
        List<ServerPlayer> alive = getPlayers(ServerPlayer::isAlive);
        return alive.isEmpty() ? null : alive.get(random.nextInt(alive.size()));
    }

    @Nullable
    public Entity getEntity(UUID uuid) {
        for (Entity e : entityList()) if (e.getUUID().equals(uuid)) return e;
        return null;
    }

    /** Every entity of this level that passes the type test and the filter, wherever it is. */
    public <T extends Entity> List<? extends T> getEntities(net.minecraft.world.level.entity.EntityTypeTest<Entity, T> test,
                                                            Predicate<? super T> predicate) {
        List<T> found = new ArrayList<>();
        for (Entity e : entityList()) {
            T cast = test.tryCast(e);
            if (cast != null && !e.isRemoved() && predicate.test(cast)) found.add(cast);
        }
        return found;
    }

    public Iterable<Entity> getAllEntities() {
        return entityList();
    }

    /** Adds a player who joins the game in this level. */
    public void addNewPlayer(ServerPlayer player) {
        addEntity(player, false);
        chunkSource.move(player);
    }

    /** Adds a player who respawned into this level. */
    public void addRespawnedPlayer(ServerPlayer player) {
        addEntity(player, false);
        chunkSource.move(player);
    }

    /** Adds an entity (a player or not) that arrives from another level. */
    public void addDuringTeleport(Entity entity) {
        addEntity(entity, false);
        if (entity instanceof ServerPlayer player) chunkSource.move(player);
    }

    public boolean tryAddFreshEntityWithPassengers(Entity entity) {
        if (!addFreshEntity(entity)) return false;
        for (Entity passenger : entity.getPassengers()) addFreshEntity(passenger);
        return true;
    }

    public void addFreshEntityWithPassengers(Entity entity) {
        tryAddFreshEntityWithPassengers(entity);
    }

    public void removePlayerImmediately(ServerPlayer player, Entity.RemovalReason reason) {
        player.remove(reason);
    }

    @Override
    protected void onEntityAdded(Entity entity) {
        if (entity instanceof ServerPlayer player && !players.contains(player)) players.add(player);
    }

    @Override
    protected void onEntityRemoved(Entity entity) {
        if (entity instanceof ServerPlayer player) {
            players.remove(player);
            for (Map.Entry<Entity, Set<ServerPlayer>> e : seenBy.entrySet()) {
                if (e.getValue().remove(player)) NeoForge.EVENT_BUS.post(new PlayerEvent.StopTracking(player, e.getKey()));
            }
        }
        Set<ServerPlayer> watchers = seenBy.remove(entity);
        if (watchers != null) {
            for (ServerPlayer p : watchers) NeoForge.EVENT_BUS.post(new PlayerEvent.StopTracking(p, entity));
        }
    }

    /** The players that currently see (track) this entity. */
    public Set<ServerPlayer> getTrackingPlayers(Entity entity) {
        Set<ServerPlayer> watchers = seenBy.get(entity);
        return watchers == null ? Set.of() : Set.copyOf(watchers);
    }

    /** Starts and stops tracking: a player sees an entity within its type's tracking range (in chunks). */
    private void updateTracking() {
        for (Entity entity : entityList()) {
            Set<ServerPlayer> watchers = seenBy.computeIfAbsent(entity, e -> new HashSet<>());
            // Range is tested here as a square on X and Z, each axis on its own; the game measures
            // the horizontal distance, a circle, and also caps it by the server's view distance.
            double range = Math.max(1, entity.getType().clientTrackingRange()) * 16.0;
            for (ServerPlayer player : List.copyOf(players)) {
                if (player == entity) continue;
                boolean sees = !player.isRemoved() && !entity.isRemoved()
                        && Math.abs(player.getX() - entity.getX()) <= range && Math.abs(player.getZ() - entity.getZ()) <= range;
                if (sees && watchers.add(player)) {
                    NeoForge.EVENT_BUS.post(new PlayerEvent.StartTracking(player, entity));
                } else if (!sees && watchers.remove(player)) {
                    NeoForge.EVENT_BUS.post(new PlayerEvent.StopTracking(player, entity));
                }
            }
        }
    }

    // ---- particles ------------------------------------------------------------------

    /** Shows particles to the players near them (nothing is drawn here); returns how many players that was. */
    public <T extends ParticleOptions> int sendParticles(T type, double x, double y, double z, int count,
                                                          double xDist, double yDist, double zDist, double speed) {
        // Counts the players within 32 blocks but sends them nothing; the game sends each such
        // player a particle packet and returns how many received it.
        int sent = 0;
        for (ServerPlayer player : players) {
            if (player.distanceToSqr(x, y, z) < 32.0 * 32.0) sent++;
        }
        return sent;
    }

    public <T extends ParticleOptions> boolean sendParticles(ServerPlayer player, T type, boolean longDistance, double x,
                                                              double y, double z, int count, double xDist, double yDist,
                                                              double zDist, double speed) {
        // Only the level and the distance are checked and nothing is sent; the game sends the
        // packet and returns true when it did.
        return player.level() == this && player.distanceToSqr(x, y, z) < (longDistance ? 512.0 * 512.0 : 32.0 * 32.0);
    }

    // ---- block ticks ----------------------------------------------------------------

    /** Asks for this block's tick after {@code delay} ticks. */
    public void scheduleTick(BlockPos pos, Block block, int delay) {
        // The same position and block can be queued more than once here, unlike the game's tick
        // scheduler, which keeps one tick per position and block.
        blockTicks.add(new ScheduledTick(pos.immutable(), block, getGameTime() + delay));
    }

    /**
     * Empty body: fluid ticks are dropped here, while the game queues them and ticks the fluid
     * when due.
     */
    public void scheduleTick(BlockPos pos, Fluid fluid, int delay) {
    }

    private void runBlockTicks() {
        // Every due tick runs in the order it was queued, with no per-tick cap and no priority
        // order, unlike the game's scheduler.
        List<ScheduledTick> due = new ArrayList<>();
        Iterator<ScheduledTick> it = blockTicks.iterator();
        while (it.hasNext()) {
            ScheduledTick tick = it.next();
            if (tick.time <= getGameTime()) {
                due.add(tick);
                it.remove();
            }
        }
        for (ScheduledTick tick : due) {
            BlockState state = getBlockState(tick.pos);
            if (state.is(tick.block)) state.tick(this, tick.pos, random);
        }
    }

    private record ScheduledTick(BlockPos pos, Block block, long time) {
    }

    // ---- ticking --------------------------------------------------------------------

    /**
     * One tick: time, block ticks, entities (riders are ticked by their vehicles), block entities,
     * tracking; between the loader's LevelTickEvent.Pre and Post.
     */
    public void tick(BooleanSupplier hasTimeLeft) {
        // Weather, random block ticks, raids and mob spawning are not run in this tick, unlike the
        // game's level tick.
        NeoForge.EVENT_BUS.post(new LevelTickEvent.Pre(hasTimeLeft, this));
        gameTime++;
        if (getGameRules().getBoolean(GameRules.RULE_DAYLIGHT)) dayTime++;
        updateSkyBrightness();
        for (ServerPlayer player : List.copyOf(players)) chunkSource.move(player);
        runBlockTicks();
        for (Entity entity : entityList()) {
            if (entity.isRemoved() || entity.isPassenger()) continue;
            entity.checkDespawn();
            if (entity.isRemoved()) continue;
            tickNonPassenger(entity);
        }
        tickBlockEntities();
        updateTracking();
        NeoForge.EVENT_BUS.post(new LevelTickEvent.Post(hasTimeLeft, this));
    }

    public void tickNonPassenger(Entity entity) {
        entity.setOldPosAndRot();
        if (!NeoForge.EVENT_BUS.post(new EntityTickEvent.Pre(entity)).isCanceled()) {
            entity.tick();
            NeoForge.EVENT_BUS.post(new EntityTickEvent.Post(entity));
        }
        for (Entity passenger : entity.getPassengers()) tickPassenger(entity, passenger);
    }

    private void tickPassenger(Entity vehicle, Entity passenger) {
        if (passenger.isRemoved() || passenger.getVehicle() != vehicle) {
            passenger.stopRiding();
            return;
        }
        if (!NeoForge.EVENT_BUS.post(new EntityTickEvent.Pre(passenger)).isCanceled()) {
            passenger.rideTick();
            NeoForge.EVENT_BUS.post(new EntityTickEvent.Post(passenger));
        }
        for (Entity rider : passenger.getPassengers()) tickPassenger(passenger, rider);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void tickBlockEntities() {
        for (BlockEntity be : blockEntityList()) {
            if (be.isRemoved()) continue;
            BlockState state = be.getBlockState();
            if (!(state.getBlock() instanceof EntityBlock entityBlock)) continue;
            BlockEntityTicker ticker = entityBlock.getTicker(this, state, (BlockEntityType) be.getType());
            if (ticker != null) ticker.tick(this, be.getBlockPos(), state, be);
        }
    }
}
