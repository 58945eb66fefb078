// Stand-in for net.minecraft.server.MinecraftServer of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;
import com.mojang.logging.LogUtils;
import java.util.ArrayDeque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.function.BooleanSupplier;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.WorldData;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

/**
 * The game server, in memory: its levels, players, registries, game rules and commands. Each
 * {@link #tickServer} runs the queued tasks and ticks every level, between the loader's
 * ServerTickEvent.Pre and Post.
 */
public class MinecraftServer implements CommandSource, AutoCloseable {
    private static final Logger LOGGER = LogUtils.getLogger();

    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final WorldData worldData;
    private final RegistryAccess.Frozen registryAccess;
    private final PlayerList playerList;
    private final Commands commands = new Commands();
    private final net.minecraft.world.item.crafting.RecipeManager recipeManager = new net.minecraft.world.item.crafting.RecipeManager();
    private final Queue<TickTask> pendingTasks = new ArrayDeque<>();
    private final net.neoforged.neoforge.common.loot.LootModifierManager lootModifierManager =
            new net.neoforged.neoforge.common.loot.LootModifierManager();
    private int tickCount;
    private boolean running = true;

    /** A server over the game's registries (the data-driven ones made here if missing) and this world. */
    public MinecraftServer(WorldData worldData) {
        this.worldData = worldData;
        ensureDataRegistries();
        this.registryAccess = RegistryAccess.fromRegistryOfRegistries(BuiltInRegistries.REGISTRY);
        // The data packs' global loot modifiers (read again by each server, as a data pack reload does).
        forEachJson("loot_modifiers", lootModifierManager::accept);
        lootModifierManager.load();
        ReloadableServerResources.loadResources(this);
        this.playerList = new PlayerList(this);
        ServerLifecycleHooks.handleServerAboutToStart(this);
    }

    /**
     * The data-driven registries a world needs (loaded from data packs in the game): damage types
     * with the game's own entries and their tags, then the worldgen registries and dimensions.
     */
    @SuppressWarnings("unchecked")
    private static void ensureDataRegistries() {
        synchronized (BuiltInRegistries.REGISTRY) {
            for (ResourceKey<? extends Registry<?>> key : List.of(Registries.DAMAGE_TYPE, Registries.BIOME,
                    Registries.NOISE, Registries.DIMENSION, Registries.DIMENSION_TYPE, Registries.STRUCTURE_SET)) {
                net.minecraft.resources.RegistryDataLoader.ensureRegistry(key);
            }
            Registry<DamageType> damageTypes = (Registry<DamageType>) BuiltInRegistries.REGISTRY.get(Registries.DAMAGE_TYPE.location());
            if (!damageTypes.containsKey(DamageTypes.GENERIC.location())) {
                DamageTypes.bootstrap(damageTypes::register);
                bindDamageTypeTags(damageTypes);
                loadDataPacks(damageTypes);
            }
            net.minecraft.resources.RegistryDataLoader.load(MinecraftServer::forEachJson);
        }
    }

    /** The game's damage type tags, as its data pack sets them. */
    private static void bindDamageTypeTags(Registry<DamageType> types) {
        tag(types, DamageTypeTags.IS_FIRE, DamageTypes.IN_FIRE, DamageTypes.CAMPFIRE, DamageTypes.ON_FIRE, DamageTypes.LAVA,
                DamageTypes.HOT_FLOOR, DamageTypes.UNATTRIBUTED_FIREBALL, DamageTypes.FIREBALL);
        tag(types, DamageTypeTags.IS_FALL, DamageTypes.FALL, DamageTypes.STALAGMITE);
        tag(types, DamageTypeTags.IS_LIGHTNING, DamageTypes.LIGHTNING_BOLT);
        tag(types, DamageTypeTags.IS_FREEZING, DamageTypes.FREEZE);
        tag(types, DamageTypeTags.IS_DROWNING, DamageTypes.DROWN);
        tag(types, DamageTypeTags.IS_EXPLOSION, DamageTypes.FIREWORKS, DamageTypes.EXPLOSION,
                DamageTypes.PLAYER_EXPLOSION, DamageTypes.BAD_RESPAWN_POINT);
        tag(types, DamageTypeTags.IS_PROJECTILE, DamageTypes.ARROW, DamageTypes.TRIDENT, DamageTypes.MOB_PROJECTILE,
                DamageTypes.UNATTRIBUTED_FIREBALL, DamageTypes.FIREBALL, DamageTypes.WITHER_SKULL, DamageTypes.THROWN);
        tag(types, DamageTypeTags.IS_PLAYER_ATTACK, DamageTypes.PLAYER_ATTACK, DamageTypes.PLAYER_EXPLOSION);
        tag(types, DamageTypeTags.BYPASSES_INVULNERABILITY, DamageTypes.FELL_OUT_OF_WORLD, DamageTypes.GENERIC_KILL);
        tag(types, DamageTypeTags.BYPASSES_ARMOR, DamageTypes.ON_FIRE, DamageTypes.IN_WALL, DamageTypes.CRAMMING,
                DamageTypes.DROWN, DamageTypes.FLY_INTO_WALL, DamageTypes.GENERIC, DamageTypes.WITHER,
                DamageTypes.DRAGON_BREATH, DamageTypes.STARVE, DamageTypes.FALL, DamageTypes.FREEZE,
                DamageTypes.STALAGMITE, DamageTypes.MAGIC, DamageTypes.INDIRECT_MAGIC, DamageTypes.FELL_OUT_OF_WORLD,
                DamageTypes.GENERIC_KILL, DamageTypes.SONIC_BOOM, DamageTypes.OUTSIDE_BORDER);
        tag(types, DamageTypeTags.BYPASSES_EFFECTS, DamageTypes.STARVE);
        tag(types, DamageTypeTags.BYPASSES_RESISTANCE, DamageTypes.FELL_OUT_OF_WORLD, DamageTypes.GENERIC_KILL);
        tag(types, DamageTypeTags.BYPASSES_ENCHANTMENTS, DamageTypes.SONIC_BOOM);
        tag(types, DamageTypeTags.BYPASSES_SHIELD, DamageTypes.ON_FIRE, DamageTypes.IN_WALL, DamageTypes.CRAMMING,
                DamageTypes.DROWN, DamageTypes.FLY_INTO_WALL, DamageTypes.GENERIC, DamageTypes.WITHER,
                DamageTypes.DRAGON_BREATH, DamageTypes.STARVE, DamageTypes.FALL, DamageTypes.FREEZE,
                DamageTypes.STALAGMITE, DamageTypes.MAGIC, DamageTypes.INDIRECT_MAGIC, DamageTypes.FELL_OUT_OF_WORLD,
                DamageTypes.GENERIC_KILL, DamageTypes.SONIC_BOOM, DamageTypes.OUTSIDE_BORDER, DamageTypes.LIGHTNING_BOLT);
        tag(types, DamageTypeTags.NO_KNOCKBACK, DamageTypes.EXPLOSION, DamageTypes.PLAYER_EXPLOSION,
                DamageTypes.BAD_RESPAWN_POINT, DamageTypes.IN_FIRE, DamageTypes.LIGHTNING_BOLT, DamageTypes.ON_FIRE,
                DamageTypes.LAVA, DamageTypes.HOT_FLOOR, DamageTypes.IN_WALL, DamageTypes.CRAMMING, DamageTypes.DROWN,
                DamageTypes.STARVE, DamageTypes.CACTUS, DamageTypes.FALL, DamageTypes.FLY_INTO_WALL,
                DamageTypes.FELL_OUT_OF_WORLD, DamageTypes.MAGIC, DamageTypes.WITHER, DamageTypes.DRAGON_BREATH,
                DamageTypes.DRY_OUT, DamageTypes.SWEET_BERRY_BUSH, DamageTypes.FREEZE, DamageTypes.STALAGMITE,
                DamageTypes.OUTSIDE_BORDER, DamageTypes.GENERIC_KILL);
    }

    /**
     * The data packs on the classpath (each root holding a data/ folder, as the mod's resources do):
     * their damage types (data/NS/damage_type/ID.json); their tags are bound with the others
     * (ReloadableServerResources).
     */
    private static void loadDataPacks(Registry<DamageType> damageTypes) {
        forEachJson("damage_type", (id, json) -> {
            if (damageTypes.containsKey(id)) return;
            damageTypes.register(ResourceKey.create(Registries.DAMAGE_TYPE, id), new DamageType(
                    json.get("message_id").getAsString(),
                    json.has("exhaustion") ? json.get("exhaustion").getAsFloat() : 0.0F));
        });
    }

    /**
     * Hands every data/NS/DIR/ID.json of every classpath root to the action, with NS:ID as its id. A file
     * that does not read stops the start, naming the file and the reason.
     */
    static void forEachJson(String dir, java.util.function.BiConsumer<net.minecraft.resources.ResourceLocation, com.google.gson.JsonObject> action) {
        forEachJson("data", dir, action);
    }

    /** The same for the files under ROOT/NS/DIR/ of every classpath root (data for the server, assets for the client). */
    public static void forEachJson(String root, String dir, java.util.function.BiConsumer<net.minecraft.resources.ResourceLocation, com.google.gson.JsonObject> action) {
        try {
            java.util.Enumeration<java.net.URL> roots = MinecraftServer.class.getClassLoader().getResources(root);
            while (roots.hasMoreElements()) {
                java.net.URI uri = roots.nextElement().toURI();
                java.nio.file.Path data;
                if ("jar".equals(uri.getScheme())) {
                    java.nio.file.FileSystem fs;
                    try {
                        fs = java.nio.file.FileSystems.newFileSystem(uri, Map.of());
                    } catch (java.nio.file.FileSystemAlreadyExistsException e) {
                        fs = java.nio.file.FileSystems.getFileSystem(uri);
                    }
                    data = fs.getPath("/" + root);
                } else {
                    data = java.nio.file.Path.of(uri);
                }
                try (java.util.stream.Stream<java.nio.file.Path> namespaces = java.nio.file.Files.list(data)) {
                    for (java.nio.file.Path ns : namespaces.sorted().toList()) {
                        java.nio.file.Path folder = ns.resolve(dir);
                        if (!java.nio.file.Files.isDirectory(folder)) continue;
                        try (java.util.stream.Stream<java.nio.file.Path> files = java.nio.file.Files.walk(folder)) {
                            for (java.nio.file.Path file : files.filter(f -> f.toString().endsWith(".json")).sorted().toList()) {
                                String path = folder.relativize(file).toString().replace('\\', '/');
                                String name = ns.getFileName().toString().replace("/", "");
                                try (java.io.Reader in = java.nio.file.Files.newBufferedReader(file)) {
                                    action.accept(net.minecraft.resources.ResourceLocation.fromNamespaceAndPath(name,
                                            path.substring(0, path.length() - ".json".length())),
                                            com.google.gson.JsonParser.parseReader(in).getAsJsonObject());
                                } catch (RuntimeException e) {
                                    throw new IllegalStateException("Could not load " + root + "/" + name + "/" + dir + "/" + path + ": " + e, e);
                                }
                            }
                        }
                    }
                }
            }
        } catch (java.io.IOException | java.net.URISyntaxException e) {
            throw new IllegalStateException("Could not read the packs' " + root + " folders", e);
        }
    }

    @SafeVarargs
    private static void tag(Registry<DamageType> types, TagKey<DamageType> tag, ResourceKey<DamageType>... keys) {
        for (ResourceKey<DamageType> key : keys) types.getHolder(key).ifPresent(h -> h.addTag(tag));
    }

    // ---- levels -----------------------------------------------------------------

    /** Adds a level to this server (the game makes them from the world's dimensions as it starts). */
    public void addLevel(ServerLevel level) {
        levels.put(level.dimension(), level);
    }

    @Nullable
    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    public Iterable<ServerLevel> getAllLevels() {
        return List.copyOf(levels.values());
    }

    public Set<ResourceKey<Level>> levelKeys() {
        return levels.keySet();
    }

    // ---- world ------------------------------------------------------------------

    public WorldData getWorldData() {
        return worldData;
    }

    public GameRules getGameRules() {
        return worldData.getGameRules();
    }

    public void setDifficulty(Difficulty difficulty, boolean forced) {
        if (forced || !worldData.isDifficultyLocked()) worldData.setDifficulty(difficulty);
    }

    public RegistryAccess.Frozen registryAccess() {
        return registryAccess;
    }

    public net.minecraft.world.item.crafting.RecipeManager getRecipeManager() {
        return recipeManager;
    }

    private final ReloadableServerRegistries.Holder reloadableRegistries = new ReloadableServerRegistries.Holder();

    /** The data-pack registries (loot tables). */
    public ReloadableServerRegistries.Holder reloadableRegistries() {
        return reloadableRegistries;
    }

    /** The global loot modifiers of the data packs (NeoForge keeps them beside the loot tables). */
    public net.neoforged.neoforge.common.loot.LootModifierManager getLootModifierManager() {
        return lootModifierManager;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public int getPlayerCount() {
        return playerList.getPlayerCount();
    }

    public int getMaxPlayers() {
        return playerList.getMaxPlayers();
    }

    public String getMotd() {
        return worldData.getLevelName();
    }

    public boolean isDedicatedServer() {
        return false;
    }

    public boolean isSingleplayer() {
        return true;
    }

    public boolean isHardcore() {
        return worldData.isHardcore();
    }

    // ---- commands ----------------------------------------------------------------

    public Commands getCommands() {
        return commands;
    }

    /** The server console as a command source: full permission, in the overworld at its spawn. */
    public CommandSourceStack createCommandSourceStack() {
        ServerLevel overworld = overworld();
        return new CommandSourceStack(this, overworld == null ? Vec3.ZERO : Vec3.atLowerCornerOf(overworld.getSharedSpawnPos()),
                Vec2.ZERO, overworld, 4, "Server", Component.literal("Server"), this, null);
    }

    /** The operator level of this player's account (0 when not an operator). */
    public int getProfilePermissions(GameProfile profile) {
        return playerList.getOpLevel(profile);
    }

    public int getFunctionCompilationLevel() {
        return 2;
    }

    /** What the console is told goes to the log. */
    @Override
    public void sendSystemMessage(Component message) {
        LOGGER.info(message.getString());
    }

    @Override
    public boolean acceptsSuccess() {
        return true;
    }

    @Override
    public boolean acceptsFailure() {
        return true;
    }

    @Override
    public boolean shouldInformAdmins() {
        return false;
    }

    // ---- ticking ------------------------------------------------------------------

    public int getTickCount() {
        return tickCount;
    }

    /** Runs this task on the server thread, at the next tick. */
    public void execute(Runnable task) {
        tell(new TickTask(tickCount, task));
    }

    /** Queues this task to run once the server reaches its tick. */
    public void tell(TickTask task) {
        synchronized (pendingTasks) {
            pendingTasks.add(task);
        }
    }

    private void runPendingTasks() {
        List<TickTask> now;
        synchronized (pendingTasks) {
            now = List.copyOf(pendingTasks);
            pendingTasks.clear();
        }
        for (TickTask task : now) {
            if (task.getTick() <= tickCount) task.run();
            else tell(task);
        }
    }

    /** Runs the queued tasks that are due now (the game's event loop does this between ticks). */
    public void runAllTasks() {
        runPendingTasks();
    }

    /** One server tick: tasks, then every level, between ServerTickEvent.Pre and Post. */
    public void tickServer(BooleanSupplier hasTimeLeft) {
        tickCount++;
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(hasTimeLeft, this));
        runPendingTasks();
        for (ServerLevel level : getAllLevels()) level.tick(hasTimeLeft);
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(hasTimeLeft, this));
    }

    public boolean isRunning() {
        return running;
    }

    /** Stops the server: every player leaves, and it is no longer the current server. */
    public void halt(boolean wait) {
        stopServer();
    }

    public void stopServer() {
        if (!running) return;
        ServerLifecycleHooks.handleServerStopping(this);
        running = false;
        playerList.removeAll();
        ServerLifecycleHooks.handleServerStopped(this);
    }

    @Override
    public void close() {
        stopServer();
    }
}
