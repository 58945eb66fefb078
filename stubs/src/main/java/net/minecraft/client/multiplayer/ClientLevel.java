// Stand-in for net.minecraft.client.multiplayer.ClientLevel of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.dimension.DimensionType;

/**
 * The level as the client holds it: the entities and blocks the server sent (the host puts them
 * in), its own game rules, and particles handed to the client's particle engine.
 */
public class ClientLevel extends Level {
    private final ClientPacketListener connection;
    private final GameRules gameRules = new GameRules();
    private Holder<Biome> fallbackBiome;
    private final Difficulty difficulty = Difficulty.NORMAL;
    private final net.minecraft.world.scores.Scoreboard scoreboard = new net.minecraft.world.scores.Scoreboard();

    public ClientLevel(ClientPacketListener connection, ResourceKey<Level> dimension, DimensionType dimensionType,
                       RegistryAccess registryAccess) {
        super(dimension, dimensionType, registryAccess, true);
        this.connection = connection;
    }

    /** The client runs no server of its own. */
    @Override
    public MinecraftServer getServer() {
        return null;
    }

    /** The server's difficulty; the stand-in client plays on normal. */
    @Override
    public Difficulty getDifficulty() {
        return difficulty;
    }

    public ClientPacketListener getConnection() {
        return connection;
    }

    @Override
    public GameRules getGameRules() {
        return gameRules;
    }

    /** The biome named "minecraft:plains" when the registry has it, otherwise a temperate one of its own. */
    @Override
    public Holder<Biome> getNoiseBiome(int quartX, int quartY, int quartZ) {
        if (fallbackBiome == null) {
            fallbackBiome = registryAccess().registry(Registries.BIOME)
                    .flatMap(r -> r.getHolder(ResourceLocation.withDefaultNamespace("plains")))
                    .<Holder<Biome>>map(h -> h)
                    .orElseGet(() -> Holder.direct(new Biome(0.8F)));
        }
        return fallbackBiome;
    }

    public net.minecraft.world.scores.Scoreboard getScoreboard() {
        return scoreboard;
    }

    /** Puts an entity the server sent (or the client made) into the level, replacing one with its id. */
    public void addEntity(Entity entity) {
        removeEntity(entity.getId(), Entity.RemovalReason.DISCARDED);
        addEntity(entity, false);
    }

    /** Takes the entity with this id out of the level. */
    public void removeEntity(int entityId, Entity.RemovalReason reason) {
        Entity entity = getEntity(entityId);
        if (entity != null) entity.setRemoved(reason);
    }

    /** Every entity the client would draw. */
    public Iterable<Entity> entitiesForRendering() {
        return entityList();
    }

    @Override
    public List<AbstractClientPlayer> players() {
        List<AbstractClientPlayer> players = new ArrayList<>();
        for (Entity e : entityList()) {
            if (e instanceof AbstractClientPlayer p) players.add(p);
        }
        return players;
    }

    @Override
    public void addParticle(ParticleOptions particle, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
        Minecraft.getInstance().particleEngine.createParticle(particle, x, y, z, xSpeed, ySpeed, zSpeed);
    }
}
