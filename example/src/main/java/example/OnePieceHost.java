package example;

import com.mojang.authlib.GameProfile;
import com.mojang.datafixers.util.Pair;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Consumer;
import net.cynelix.OnePiece;
import net.cynelix.client.OnePieceClient;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerChunkCache;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.dimension.LevelStem;
import net.minecraft.world.level.levelgen.DensityFunction;
import net.minecraft.world.level.levelgen.DensityFunctions;
import net.minecraft.world.level.levelgen.FlatLevelSource;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.WorldOptions;
import net.minecraft.world.level.levelgen.flat.FlatLayerInfo;
import net.minecraft.world.level.levelgen.flat.FlatLevelGeneratorSettings;
import net.minecraft.world.level.levelgen.presets.WorldPreset;
import net.minecraft.world.level.storage.PrimaryLevelData;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.client.event.RegisterShadersEvent;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;
import net.neoforged.neoforge.common.CommonHooks;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/**
 * Plays the host's part for the mod: the loader starts it, the game makes a server with the
 * overworld and the Grand Line and lets one player in, and each line typed on standard input is
 * run as that player's command. What the player is told is printed.
 */
public final class OnePieceHost {
    private static IEventBus modBus;

    private final MinecraftServer server;
    private final ServerPlayer player;

    private OnePieceHost(MinecraftServer server, ServerPlayer player) {
        this.server = server;
        this.player = player;
    }

    /** The loader's part, once per JVM: the mod bus, both entry points, then every registration event. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static synchronized void boot() {
        if (modBus != null) return;
        IEventBus bus = BusBuilder.builder().markerType(IModBusEvent.class).build();
        ModContainer container = new ModContainer(OnePiece.MODID, bus);
        new OnePiece(bus, container);
        new OnePieceClient(bus, container);
        // Each registry's RegisterEvent, in the game's order (the DeferredRegisters wait for these).
        for (Registry<?> registry : BuiltInRegistries.REGISTRY.stream().toList()) {
            bus.post(new RegisterEvent((ResourceKey) registry.key(), registry));
        }
        CommonHooks.modifyAttributes(bus);
        bus.post(new RegisterPayloadHandlersEvent());
        // The client's registrations.
        Minecraft mc = Minecraft.getInstance();
        bus.post(new RegisterKeyMappingsEvent(mc.options));
        bus.post(new EntityRenderersEvent.RegisterLayerDefinitions());
        bus.post(new EntityRenderersEvent.RegisterRenderers());
        bus.post(new RegisterClientExtensionsEvent());
        bus.post(new RegisterColorHandlersEvent.Item(mc.getItemColors()));
        bus.post(new ModelEvent.RegisterAdditional(new HashSet<>()));
        // Each shader a mod made goes to its callback once all are made.
        List<Pair<ShaderInstance, Consumer<ShaderInstance>>> shaders = new ArrayList<>();
        bus.post(new RegisterShadersEvent(mc.getResourceManager(), shaders));
        shaders.forEach(shader -> shader.getSecond().accept(shader.getFirst()));
        bus.post(new RegisterParticleProvidersEvent(mc.particleEngine));
        bus.post(new RegisterGuiLayersEvent());
        bus.post(new RegisterMenuScreensEvent());
        bus.post(new FMLClientSetupEvent());
        modBus = bus;
    }

    /**
     * Boots the mod if needed, then starts a new server with one player, "Dev", an operator, in a
     * superflat world (a stone, two dirt and a grass layer at the overworld's bottom, plains
     * everywhere), the plain ground that tests need.
     */
    public static OnePieceHost start() {
        boot();
        MinecraftServer server = newServer();
        Holder<Biome> plains = server.registryAccess().registryOrThrow(Registries.BIOME)
                .getHolderOrThrow(ResourceKey.create(Registries.BIOME, ResourceLocation.withDefaultNamespace("plains")));
        FlatLevelGeneratorSettings settings = new FlatLevelGeneratorSettings(Optional.empty(), plains, List.of())
                .withBiomeAndLayers(List.of(new FlatLayerInfo(1, Blocks.STONE), new FlatLayerInfo(2, Blocks.DIRT),
                        new FlatLayerInfo(1, Blocks.GRASS_BLOCK)), Optional.empty(), plains);
        Holder<DimensionType> overworld = server.registryAccess().registryOrThrow(Registries.DIMENSION_TYPE)
                .getHolderOrThrow(ResourceKey.create(Registries.DIMENSION_TYPE, ResourceLocation.withDefaultNamespace("overworld")));
        return start(server, new LevelStem(overworld, new FlatLevelSource(settings)));
    }

    /**
     * Boots the mod if needed, then starts a new server with one player, "Dev", an operator, in a
     * world made with the mod's world preset, onepiece:one_piece, as a player creates one in the game.
     */
    public static OnePieceHost startOnePieceWorld() {
        boot();
        MinecraftServer server = newServer();
        WorldPreset preset = server.registryAccess().registryOrThrow(Registries.WORLD_PRESET)
                .getOrThrow(ResourceKey.create(Registries.WORLD_PRESET, ResourceLocation.fromNamespaceAndPath(OnePiece.MODID, "one_piece")));
        return start(server, preset.overworld().orElseThrow());
    }

    private static MinecraftServer newServer() {
        return new MinecraftServer(new PrimaryLevelData("world", Difficulty.NORMAL, false,
                new GameRules(), new WorldOptions(0L, true, false)));
    }

    /**
     * The game's start of a new world: its levels (this overworld, and each dimension of the data
     * packs, the Grand Line among them), the spawn, the commands; then Dev joins.
     */
    private static OnePieceHost start(MinecraftServer server, LevelStem overworldStem) {
        ServerLevel overworld = addLevel(server, Level.OVERWORLD, overworldStem);
        server.registryAccess().registryOrThrow(Registries.LEVEL_STEM).holders()
                .forEach(stem -> addLevel(server, ResourceKey.create(Registries.DIMENSION, stem.key().location()), stem.value()));
        // A new world: its spawn, unless a mod chose one.
        PrimaryLevelData data = (PrimaryLevelData) server.getWorldData();
        if (!NeoForge.EVENT_BUS.post(new LevelEvent.CreateSpawnPosition(overworld, data)).isCanceled()) {
            data.setSpawn(new BlockPos(0, overworld.getChunkSource().getGenerator().getBaseHeight(0, 0,
                    Heightmap.Types.MOTION_BLOCKING, overworld, overworld.getChunkSource().randomState()), 0), 0.0F);
        }
        overworld.setDefaultSpawnPos(data.getSpawnPos(), data.getSpawnAngle());
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher(),
                Commands.CommandSelection.INTEGRATED));
        ServerLifecycleHooks.handleServerStarting(server);
        ServerLifecycleHooks.handleServerStarted(server);
        return new OnePieceHost(server, join(server, "Dev"));
    }

    /** A level made by its dimension's generator; its chunks are generated as they are first needed. */
    private static ServerLevel addLevel(MinecraftServer server, ResourceKey<Level> dimension, LevelStem stem) {
        ChunkGenerator generator = stem.generator();
        long seed = server.getWorldData().worldGenOptions().seed();
        RandomState random;
        if (generator instanceof NoiseBasedChunkGenerator noise) {
            random = RandomState.create(noise.generatorSettings().value(), server.registryAccess().lookupOrThrow(Registries.NOISE), seed);
        } else {
            DensityFunction zero = DensityFunctions.zero();
            random = RandomState.create(server.registryAccess().lookupOrThrow(Registries.NOISE), seed,
                    new Climate.Sampler(zero, zero, zero, zero, zero, zero));
        }
        ChunkGeneratorStructureState structures = ChunkGeneratorStructureState.createForNormal(random, seed,
                generator.getBiomeSource(), server.registryAccess().lookupOrThrow(Registries.STRUCTURE_SET));
        ServerLevel level = new ServerLevel(server, dimension, stem.type().value(), new ServerChunkCache(generator, random, structures));
        server.addLevel(level);
        return level;
    }

    public MinecraftServer server() {
        return server;
    }

    public ServerPlayer player() {
        return player;
    }

    public static IEventBus modBus() {
        return modBus;
    }

    /** Another player logs in. */
    public ServerPlayer addPlayer(String name) {
        return join(server, name);
    }

    /** A player, an operator as in single-player with cheats, logs in at the overworld's spawn. */
    private static ServerPlayer join(MinecraftServer server, String name) {
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        GameProfile profile = new GameProfile(id, name);
        server.getPlayerList().op(profile);
        ServerPlayer player = new ServerPlayer(server, server.overworld(), profile, ClientInformation.createDefault());
        server.getPlayerList().placeNewPlayer(player);
        return player;
    }

    /** Runs one line as the player's command; returns what the player was told meanwhile (chat and action bar). */
    public List<String> run(String command) {
        int seen = player.connection.sentPackets().size();
        server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), command);
        server.runAllTasks();
        return toldSince(seen);
    }

    /** Ticks the server n times; returns what the player was told meanwhile. */
    public List<String> tick(int n) {
        int seen = player.connection.sentPackets().size();
        for (int i = 0; i < n; i++) server.tickServer(() -> false);
        return toldSince(seen);
    }

    private List<String> toldSince(int seen) {
        List<String> told = new ArrayList<>();
        List<Packet<?>> sent = player.connection.sentPackets();
        for (Packet<?> packet : sent.subList(seen, sent.size())) {
            if (packet instanceof ClientboundSystemChatPacket chat) told.add(chat.content().getString());
        }
        return told;
    }

    public static void main(String[] args) throws Exception {
        OnePieceHost host = startOnePieceWorld();
        host.tick(20);
        System.err.println(host.player().getName().getString() + " joined the game; one command a line, end of input stops.");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            if (line.isBlank()) continue;
            System.out.println("> " + line);
            for (String told : host.run(line)) System.out.println(told);
            // A second of game time passes before the next line, as the server ticks while the player types.
            for (String told : host.tick(20)) System.out.println(told);
        }
        host.server().stopServer();
    }
}
