// Stand-in for net.minecraft.world.level.Level of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.world.level;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.entity.EntityInLevelCallback;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.neoforge.attachment.AttachmentHolder;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;
import org.jetbrains.annotations.Nullable;

/**
 * A dimension's world, kept in memory: its blocks (air where none was set), block entities,
 * entities, game time and time of day, weather and game rules.
 */
public abstract class Level extends AttachmentHolder implements LevelAccessor, AutoCloseable {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION,
            ResourceLocation.withDefaultNamespace("overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.create(Registries.DIMENSION,
            ResourceLocation.withDefaultNamespace("the_nether"));
    public static final ResourceKey<Level> END = ResourceKey.create(Registries.DIMENSION,
            ResourceLocation.withDefaultNamespace("the_end"));

    public final boolean isClientSide;
    public final RandomSource random = RandomSource.create();
    private final ResourceKey<Level> dimension;
    private final DimensionType dimensionType;
    private final RegistryAccess registryAccess;
    private final Long2ObjectOpenHashMap<BlockState> blocks = new Long2ObjectOpenHashMap<>();
    private final Map<Long, BlockEntity> blockEntities = new LinkedHashMap<>();
    private final Map<Integer, Entity> entities = new LinkedHashMap<>();
    private final Map<Long, LevelChunk> chunks = new HashMap<>();
    private DamageSources damageSources;
    protected long gameTime;
    protected long dayTime;
    protected float rainLevel;
    protected float thunderLevel;
    private int skyDarken;
    private BlockPos sharedSpawnPos = BlockPos.ZERO;
    private float sharedSpawnAngle;

    protected Level(ResourceKey<Level> dimension, DimensionType dimensionType, RegistryAccess registryAccess, boolean isClientSide) {
        this.dimension = dimension;
        this.dimensionType = dimensionType;
        this.registryAccess = registryAccess;
        this.isClientSide = isClientSide;
        updateSkyBrightness();
    }

    // ---- what this level is ----------------------------------------------------

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    @Override
    public DimensionType dimensionType() {
        return dimensionType;
    }

    @Override
    public boolean isClientSide() {
        return isClientSide;
    }

    @Override
    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    public <T> HolderLookup.RegistryLookup<T> holderLookup(ResourceKey<? extends Registry<? extends T>> registry) {
        return registryAccess.lookupOrThrow(registry);
    }

    public DamageSources damageSources() {
        if (damageSources == null) damageSources = new DamageSources(registryAccess);
        return damageSources;
    }

    public abstract GameRules getGameRules();

    private net.minecraft.world.item.crafting.RecipeManager clientRecipes;

    /** The recipes: the server's; a client level keeps its own copy (empty until it is sent some). */
    public net.minecraft.world.item.crafting.RecipeManager getRecipeManager() {
        MinecraftServer server = getServer();
        if (server != null) return server.getRecipeManager();
        if (clientRecipes == null) clientRecipes = new net.minecraft.world.item.crafting.RecipeManager();
        return clientRecipes;
    }

    @Override
    public RandomSource getRandom() {
        return random;
    }

    @Override
    public int getMinBuildHeight() {
        return dimensionType.minY();
    }

    @Override
    public int getHeight() {
        return dimensionType.height();
    }

    @Override
    public int getSeaLevel() {
        return 63;
    }

    public BlockPos getSharedSpawnPos() {
        return sharedSpawnPos;
    }

    public float getSharedSpawnAngle() {
        return sharedSpawnAngle;
    }

    public void setDefaultSpawnPos(BlockPos pos, float angle) {
        this.sharedSpawnPos = pos.immutable();
        this.sharedSpawnAngle = angle;
    }

    // ---- time and weather ---------------------------------------------------------

    public long getGameTime() {
        return gameTime;
    }

    public long getDayTime() {
        return dayTime;
    }

    @Override
    public long dayTime() {
        return dayTime;
    }

    @Override
    public float getTimeOfDay(float partialTick) {
        // The dimension's fixed time is ignored here. In the game, a dimension with a fixed time
        // always reports that time instead of its day time.
        return LevelAccessor.dimensionTypeTimeOfDay(dayTime);
    }

    public float getSunAngle(float partialTick) {
        return getTimeOfDay(partialTick) * (float) (Math.PI * 2);
    }

    /** Works out how dark the sky is from the time of day and the weather (0 bright to 11 dark). */
    public void updateSkyBrightness() {
        double rain = 1.0 - getRainLevel(1.0F) * 5.0F / 16.0;
        double thunder = 1.0 - getThunderLevel(1.0F) * 5.0F / 16.0;
        double sun = 0.5 + 2.0 * Mth.clamp(Mth.cos(getTimeOfDay(1.0F) * (float) (Math.PI * 2)), -0.25, 0.25);
        skyDarken = (int) ((1.0 - sun * rain * thunder) * 11.0);
    }

    public int getSkyDarken() {
        return skyDarken;
    }

    public boolean isDay() {
        // The game tests that the dimension has no fixed time. This stub tests its natural flag
        // instead, and isNight follows the same test.
        return dimensionType.natural() && skyDarken < 4;
    }

    public boolean isNight() {
        return dimensionType.natural() && !isDay();
    }

    public float getRainLevel(float partialTick) {
        // Returns the stored level as is. The game interpolates by partialTick between the
        // previous and current tick's rain level.
        return rainLevel;
    }

    public void setRainLevel(float level) {
        this.rainLevel = Mth.clamp(level, 0.0F, 1.0F);
    }

    public float getThunderLevel(float partialTick) {
        // Neither factor is interpolated by partialTick here, unlike the game.
        return thunderLevel * getRainLevel(partialTick);
    }

    public void setThunderLevel(float level) {
        this.thunderLevel = Mth.clamp(level, 0.0F, 1.0F);
    }

    public boolean isRaining() {
        return getRainLevel(1.0F) > 0.2;
    }

    public boolean isThundering() {
        return dimensionType.hasSkyLight() && !dimensionType.hasCeiling() && getThunderLevel(1.0F) > 0.9;
    }

    public boolean isRainingAt(BlockPos pos) {
        // Only the rain level and open sky count here. The game also needs the column's
        // motion-blocking height to be at or below pos and the biome to give rain there rather
        // than snow.
        return isRaining() && canSeeSky(pos);
    }

    // ---- blocks ------------------------------------------------------------------

    @Override
    public BlockState getBlockState(BlockPos pos) {
        // Above or below the build height the game gives void air, not plain air as this stub
        // does.
        if (isOutsideBuildHeight(pos.getY())) return Blocks.AIR.defaultBlockState();
        BlockState state = blocks.get(pos.asLong());
        return state != null ? state : Blocks.AIR.defaultBlockState();
    }

    @Override
    public FluidState getFluidState(BlockPos pos) {
        return getBlockState(pos).getFluidState();
    }

    /**
     * Sets a block. The old block's onRemove and the new one's onPlace run (not on the client),
     * and a block entity comes and goes with its block.
     */
    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags, int recursionLeft) {
        if (isOutsideBuildHeight(pos.getY())) return false;
        pos = pos.immutable();
        getChunkAt(pos);
        BlockState old = getBlockState(pos);
        if (old == state) return false;
        if (state.isAir()) blocks.remove(pos.asLong());
        else blocks.put(pos.asLong(), state);
        boolean moved = (flags & 64) != 0;
        if (!isClientSide) old.onRemove(this, pos, state, moved);
        BlockEntity existing = blockEntities.get(pos.asLong());
        if (existing != null && (!state.hasBlockEntity() || old.getBlock() != state.getBlock())) {
            existing.setRemoved();
            blockEntities.remove(pos.asLong());
            existing = null;
        }
        if (existing != null) {
            existing.setBlockState(state);
        } else if (state.hasBlockEntity() && state.getBlock() instanceof EntityBlock entityBlock) {
            BlockEntity created = entityBlock.newBlockEntity(pos, state);
            if (created != null) setBlockEntity(created);
        }
        if (!isClientSide) state.onPlace(this, pos, old, moved);
        // Flag 2 is not acted on: unlike the game's setBlock, no update reaches clients and no
        // lighting is recomputed.
        if ((flags & 1) != 0) blockUpdated(pos, old.getBlock());
        // Unless the caller knows the shapes (flag 16), each neighbour's shape is brought in line
        // with the new block; a neighbour that turns to air is destroyed.
        if ((flags & 16) == 0 && recursionLeft > 0) {
            for (Direction d : Direction.values()) {
                BlockPos n = pos.relative(d);
                BlockState was = getBlockState(n);
                BlockState now = was.updateShape(d.getOpposite(), state, this, n, pos);
                if (now == was) continue;
                if (now.isAir()) {
                    if (!isClientSide) destroyBlock(n, (flags & 32) == 0, null, recursionLeft - 1);
                } else {
                    setBlock(n, now, flags & ~(1 | 32), recursionLeft - 1);
                }
            }
        }
        return true;
    }

    /** Tells the six neighbours of pos that the block there changed (their neighborChanged runs). */
    @Override
    public void blockUpdated(BlockPos pos, Block block) {
        // Neighbours are told in Direction.values() order (down, up, north, south, west, east).
        // The game uses west, east, down, up, north, south.
        for (Direction d : Direction.values()) {
            BlockPos n = pos.relative(d);
            getBlockState(n).handleNeighborChanged(this, n, block, pos, false);
        }
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        return setBlock(pos, state, 3);
    }

    @Override
    public boolean removeBlock(BlockPos pos, boolean isMoving) {
        return setBlock(pos, getFluidState(pos).createLegacyBlock(), 3 | (isMoving ? 64 : 0));
    }

    @Override
    public boolean destroyBlock(BlockPos pos, boolean dropBlock, @Nullable Entity entity, int recursionLeft) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) return false;
        // The block drops what its loot table gives, as if broken by no tool.
        if (dropBlock) Block.dropResources(state, this, pos, getBlockEntity(pos), entity, ItemStack.EMPTY);
        // The game also shows the break effect and emits a block-destroy game event. Neither
        // happens in this stub.
        return setBlock(pos, getFluidState(pos).createLegacyBlock(), 3, recursionLeft);
    }

    @Nullable
    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        BlockEntity be = blockEntities.get(pos.asLong());
        return be != null && !be.isRemoved() ? be : null;
    }

    public void setBlockEntity(BlockEntity blockEntity) {
        BlockPos pos = blockEntity.getBlockPos();
        BlockEntity old = blockEntities.put(pos.asLong(), blockEntity);
        if (old != null && old != blockEntity) old.setRemoved();
        blockEntity.setLevel(this);
        blockEntity.clearRemoved();
        blockEntity.onLoad();
    }

    public void removeBlockEntity(BlockPos pos) {
        BlockEntity old = blockEntities.remove(pos.asLong());
        if (old != null) old.setRemoved();
    }

    /** Every block entity in this level (public so a chunk can list its own). */
    public List<BlockEntity> blockEntityList() {
        return new ArrayList<>(blockEntities.values());
    }

    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }

    public void blockEvent(BlockPos pos, Block block, int eventId, int eventParam) {
        BlockState state = getBlockState(pos);
        if (state.is(block)) state.triggerEvent(this, pos, eventId, eventParam);
    }

    @Override
    public int getHeight(Heightmap.Types type, int x, int z) {
        for (int y = getMaxBuildHeight() - 1; y >= getMinBuildHeight(); y--) {
            if (type.isOpaque().test(getBlockState(new BlockPos(x, y, z)))) return y + 1;
        }
        return getMinBuildHeight();
    }

    /** The chunk at these chunk coordinates: a view over this level's blocks. */
    public LevelChunk getChunk(int chunkX, int chunkZ) {
        return chunks.computeIfAbsent(net.minecraft.world.level.ChunkPos.asLong(chunkX, chunkZ),
                k -> new LevelChunk(this, new net.minecraft.world.level.ChunkPos(chunkX, chunkZ)));
    }

    public LevelChunk getChunkAt(BlockPos pos) {
        return getChunk(pos.getX() >> 4, pos.getZ() >> 4);
    }

    /** Whether the chunk is loaded: made by getChunk, or written to (a block set there loads it). */
    @Override
    public boolean hasChunk(int chunkX, int chunkZ) {
        return chunks.containsKey(net.minecraft.world.level.ChunkPos.asLong(chunkX, chunkZ));
    }

    /** The light at a spot: sky light where the sky is seen, block light from the block there. */
    public int getBrightness(LightLayer layer, BlockPos pos) {
        // No light spreads here. Sky light is all or nothing, by whether the sky is seen from the
        // block below, and block light is only what the block at pos gives off. The game
        // propagates both through neighbouring blocks.
        if (layer == LightLayer.SKY) return dimensionType.hasSkyLight() && canSeeSky(pos.below()) ? 15 : 0;
        return getBlockState(pos).getLightEmission();
    }

    public int getMaxLocalRawBrightness(BlockPos pos) {
        return Math.max(getBrightness(LightLayer.BLOCK, pos), getBrightness(LightLayer.SKY, pos) - skyDarken);
    }

    @Override
    public Holder<Biome> getBiome(BlockPos pos) {
        // The game's biome manager shifts the position by a seeded random offset before picking
        // the quarter cell. This stub takes the plain quarter coordinates.
        return getNoiseBiome(pos.getX() >> 2, pos.getY() >> 2, pos.getZ() >> 2);
    }

    /** The biome at quarter-block coordinates. */
    public abstract Holder<Biome> getNoiseBiome(int quartX, int quartY, int quartZ);

    /**
     * Follows a ray from the context's start to its end and returns the first block (or fluid) in
     * the way, or a miss at the end.
     */
    public BlockHitResult clip(ClipContext context) {
        Vec3 from = context.getFrom();
        Vec3 to = context.getTo();
        Vec3 delta = to.subtract(from);
        double length = delta.length();
        if (length < 1.0E-7) {
            return BlockHitResult.miss(to, Direction.getNearest(delta.x, delta.y, delta.z), BlockPos.containing(to));
        }
        // The game walks the ray exactly, block by block. This stub samples it 16 times per block
        // of length, so a ray 2 blocks long takes 32 steps and a shape thinner than a step can be
        // missed. The hit location is the sample point, and the face is the one facing back along
        // the ray's main axis, not the face crossed.
        int steps = (int) Math.ceil(length * 16.0);
        BlockPos last = null;
        for (int i = 0; i <= steps; i++) {
            Vec3 at = from.add(delta.scale((double) i / steps));
            BlockPos pos = BlockPos.containing(at);
            if (pos.equals(last)) continue;
            last = pos;
            BlockState state = getBlockState(pos);
            VoxelShape shape = switch (context.block()) {
                case COLLIDER, FALLDAMAGE_RESETTING -> state.getCollisionShape(this, pos);
                case OUTLINE -> state.getShape(this, pos);
                case VISUAL -> state.getVisualShape(this, pos, net.minecraft.world.phys.shapes.CollisionContext.empty());
            };
            boolean hit = false;
            if (!shape.isEmpty()) {
                for (AABB box : shape.toAabbs()) {
                    if (box.move(pos.getX(), pos.getY(), pos.getZ()).contains(at)) {
                        hit = true;
                        break;
                    }
                }
            }
            if (!hit) {
                // Any matching fluid in the block counts as a hit whatever its height, unlike the
                // game, which clips against the fluid's shape.
                FluidState fluid = getFluidState(pos);
                hit = switch (context.fluid()) {
                    case NONE -> false;
                    case SOURCE_ONLY -> fluid.isSource();
                    case ANY -> !fluid.isEmpty();
                    case WATER -> fluid.is(net.minecraft.tags.FluidTags.WATER);
                };
            }
            if (hit) {
                Direction face = Direction.getNearest(-delta.x, -delta.y, -delta.z);
                return new BlockHitResult(at, face, pos, false);
            }
        }
        return BlockHitResult.miss(to, Direction.getNearest(delta.x, delta.y, delta.z), BlockPos.containing(to));
    }

    /** Whether no block shape (and, for an entity, no other entity that collides) is inside the box. */
    public boolean noCollision(AABB box) {
        return noBlockCollision(box);
    }

    /**
     * Only block shapes decide here. The game also checks colliding entities and the world border.
     */
    public boolean noCollision(@Nullable Entity entity, AABB box) {
        return noBlockCollision(box);
    }

    public boolean noCollision(Entity entity) {
        return noCollision(entity, entity.getBoundingBox());
    }

    private boolean noBlockCollision(AABB box) {
        for (BlockPos pos : BlockPos.betweenClosed(BlockPos.containing(box.minX, box.minY, box.minZ),
                BlockPos.containing(box.maxX - 1.0E-7, box.maxY - 1.0E-7, box.maxZ - 1.0E-7))) {
            VoxelShape shape = getBlockState(pos).getCollisionShape(this, pos);
            if (shape.isEmpty()) continue;
            for (AABB part : shape.toAabbs()) {
                if (part.move(pos.getX(), pos.getY(), pos.getZ()).intersects(box)) return false;
            }
        }
        return true;
    }

    // ---- entities ----------------------------------------------------------------

    /** Adds a new entity; the loader's EntityJoinLevelEvent may keep it out. */
    @Override
    public boolean addFreshEntity(Entity entity) {
        return addEntity(entity, false);
    }

    protected boolean addEntity(Entity entity, boolean loadedFromDisk) {
        if (entity.isRemoved()) return false;
        if (entities.containsKey(entity.getId())) return false;
        if (NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this, loadedFromDisk)).isCanceled()) return false;
        entity.setLevel(this);
        entities.put(entity.getId(), entity);
        entity.setLevelCallback(new EntityInLevelCallback() {
            @Override
            public void onMove() {
            }

            @Override
            public void onRemove(Entity.RemovalReason reason) {
                removeEntityFromMap(entity);
            }
        });
        entity.onAddedToLevel();
        onEntityAdded(entity);
        return true;
    }

    private void removeEntityFromMap(Entity entity) {
        if (entities.remove(entity.getId()) != null) {
            onEntityRemoved(entity);
            NeoForge.EVENT_BUS.post(new EntityLeaveLevelEvent(entity, this));
        }
    }

    protected void onEntityAdded(Entity entity) {
    }

    protected void onEntityRemoved(Entity entity) {
    }

    /** The entity with this network id, or null. */
    @Nullable
    public Entity getEntity(int id) {
        return entities.get(id);
    }

    /** Every entity in this level, players included, in the order they were added. */
    public List<Entity> entityList() {
        return new ArrayList<>(entities.values());
    }

    @Override
    public List<Entity> getEntities(@Nullable Entity except, AABB area, Predicate<? super Entity> predicate) {
        List<Entity> found = new ArrayList<>();
        for (Entity e : entities.values()) {
            if (e != except && !e.isRemoved() && e.getBoundingBox().intersects(area) && predicate.test(e)) found.add(e);
        }
        return found;
    }

    @Override
    public <T extends Entity> List<T> getEntities(EntityTypeTest<Entity, T> test, AABB area, Predicate<? super T> predicate) {
        List<T> found = new ArrayList<>();
        for (Entity e : entities.values()) {
            if (e.isRemoved() || !e.getBoundingBox().intersects(area)) continue;
            T cast = test.tryCast(e);
            if (cast != null && predicate.test(cast)) found.add(cast);
        }
        return found;
    }

    public void broadcastEntityEvent(Entity entity, byte state) {
    }

    public void broadcastDamageEvent(Entity entity, net.minecraft.world.damagesource.DamageSource source) {
    }

    // ---- explosions ------------------------------------------------------------------------

    /** What an explosion may break: nothing, or blocks (for mobs only while mobGriefing is on). */
    public enum ExplosionInteraction {
        NONE,
        BLOCK,
        MOB,
        TNT,
        TRIGGER
    }

    public Explosion explode(@Nullable Entity source, double x, double y, double z, float radius,
                             ExplosionInteraction interaction) {
        return explode(source, x, y, z, radius, false, interaction);
    }

    /**
     * A plain explosion: it breaks the blocks within 3/4 of its radius that resist less than 1200
     * (the loader's Detonate event may spare some), then hurts and pushes the entities within twice
     * its radius, harder the closer they are. Fire is not lit in the stand-in.
     */
    public Explosion explode(@Nullable Entity source, double x, double y, double z, float radius, boolean fire,
                             ExplosionInteraction interaction) {
        Explosion explosion = new Explosion(this, source, x, y, z, radius);
        if (isClientSide) return explosion;
        // The game casts rays outward and subtracts each block's resistance along the way, with
        // randomness. Here a block breaks if it lies in the sphere and resists less than 1200. The
        // game's cancellable Start event is not posted.
        boolean breaks = interaction == ExplosionInteraction.BLOCK || interaction == ExplosionInteraction.TNT
                || interaction == ExplosionInteraction.MOB && getGameRules().getBoolean(GameRules.RULE_MOBGRIEFING);
        if (breaks) {
            double reach = radius * 0.75;
            int r = Mth.ceil(reach);
            BlockPos center = BlockPos.containing(x, y, z);
            for (BlockPos p : BlockPos.betweenClosed(center.offset(-r, -r, -r), center.offset(r, r, r))) {
                if (p.distToCenterSqr(x, y, z) > reach * reach) continue;
                BlockState state = getBlockState(p);
                if (state.isAir() || state.getBlock().getExplosionResistance() >= 1200.0F) continue;
                explosion.getToBlow().add(p.immutable());
            }
        }
        double reach = radius * 2.0;
        List<Entity> hit = getEntities(source, new AABB(x - reach, y - reach, z - reach, x + reach, y + reach, z + reach),
                e -> !e.isSpectator());
        hit = new ArrayList<>(hit);
        NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.level.ExplosionEvent.Detonate(this, explosion, hit));
        for (Entity e : hit) {
            double d = Math.sqrt(e.distanceToSqr(x, y, z)) / reach;
            if (d > 1.0) continue;
            double impact = 1.0 - d;
            Entity owner = source instanceof net.minecraft.world.entity.projectile.Projectile shot ? shot.getOwner() : source;
            // There is no exposure factor, so blocks between the blast and the entity do not
            // shield it as they do in the game. Radius 4 gives reach 8; an entity 4 away has
            // impact 0.5 and takes (0.25+0.5)/2*7*8+1 = 22.
            e.hurt(damageSources().explosion(source, owner), (float) ((impact * impact + impact) / 2.0 * 7.0 * reach + 1.0));
            Vec3 away = e.position().subtract(x, y, z);
            if (away.lengthSqr() > 1.0E-8) e.push(away.normalize().scale(impact));
        }
        for (BlockPos p : explosion.getToBlow()) {
            BlockState state = getBlockState(p);
            if (!state.isAir()) state.getBlock().onBlockExploded(state, this, p, explosion);
        }
        return explosion;
    }

    // ---- sounds and particles (nothing is heard or drawn here) ----------------------------

    @Override
    public void playSound(@Nullable Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        playSound(player, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, sound, source, volume, pitch);
    }

    public void playSound(@Nullable Player player, double x, double y, double z, SoundEvent sound, SoundSource source,
                          float volume, float pitch) {
    }

    public void playSound(@Nullable Player player, double x, double y, double z, Holder<SoundEvent> sound,
                          SoundSource source, float volume, float pitch) {
        playSound(player, x, y, z, sound.value(), source, volume, pitch);
    }

    public void playSound(@Nullable Player player, Entity entity, SoundEvent sound, SoundSource source, float volume, float pitch) {
        playSound(player, entity.getX(), entity.getY(), entity.getZ(), sound, source, volume, pitch);
    }

    public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource source, float volume,
                               float pitch, boolean distanceDelay) {
    }

    public void playLocalSound(BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch,
                               boolean distanceDelay) {
    }

    @Override
    public void addParticle(ParticleOptions particle, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
    }

    public void addAlwaysVisibleParticle(ParticleOptions particle, double x, double y, double z, double xSpeed,
                                         double ySpeed, double zSpeed) {
    }

    // ---- ticking -----------------------------------------------------------------

    /** Ticks one entity, unless it rides another (its vehicle ticks it). */
    public void guardEntityTick(java.util.function.Consumer<Entity> tick, Entity entity) {
        // An exception from the tick goes up as it is. The game wraps it in a crash report.
        tick.accept(entity);
    }

    @Override
    public void close() {
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + dimension.location() + "]";
    }
}
