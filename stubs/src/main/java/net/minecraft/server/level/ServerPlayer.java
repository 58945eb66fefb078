// Stand-in for net.minecraft.server.level.ServerPlayer of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import java.util.OptionalInt;
import java.util.Set;
import java.util.function.Consumer;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.RelativeMovement;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.portal.DimensionTransition;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.attachment.AttachmentHolder;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.payload.AdvancedOpenScreenPayload;
import org.jetbrains.annotations.Nullable;

/**
 * A player on the server: its connection (what it is sent is kept there), game mode, respawn
 * point, the menu it has open, and its moves between levels.
 */
public class ServerPlayer extends Player implements CommandSource {
    /** The key under which the loader keeps the part of a player's persistent data that survives death. */
    public static final String PERSISTED_NBT_TAG = "PlayerPersisted";

    public ServerGamePacketListenerImpl connection;
    public final MinecraftServer server;
    public final ServerPlayerGameMode gameMode;
    private ClientInformation clientInformation;
    @Nullable
    private BlockPos respawnPosition;
    private ResourceKey<Level> respawnDimension = Level.OVERWORLD;
    private float respawnAngle;
    private boolean respawnForced;
    private int containerCounter;
    @Nullable
    private Entity camera;
    private boolean isChangingDimension;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile, ClientInformation clientInformation) {
        super(level, level.getSharedSpawnPos(), level.getSharedSpawnAngle(), profile);
        this.server = server;
        this.clientInformation = clientInformation;
        this.gameMode = new ServerPlayerGameMode(this);
        this.camera = this;
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }

    public ClientInformation clientInformation() {
        return clientInformation;
    }

    public void updateOptions(ClientInformation information) {
        this.clientInformation = information;
    }

    public String getLanguage() {
        return clientInformation.language();
    }

    // ---- messages -------------------------------------------------------------------

    @Override
    public void sendSystemMessage(Component message) {
        sendSystemMessage(message, false);
    }

    /** Tells this player something: in chat, or above the hotbar when {@code overlay}. */
    public void sendSystemMessage(Component message, boolean overlay) {
        // Sends even when the client has chat hidden, unlike the game, which drops non-overlay
        // system messages for a client whose chat visibility is hidden.
        if (connection != null) connection.send(new ClientboundSystemChatPacket(message, overlay));
    }

    @Override
    public void displayClientMessage(Component message, boolean actionBar) {
        sendSystemMessage(message, actionBar);
    }

    @Override
    public boolean acceptsSuccess() {
        return level().getGameRules().getBoolean(GameRules.RULE_SENDCOMMANDFEEDBACK);
    }

    @Override
    public boolean acceptsFailure() {
        return true;
    }

    @Override
    public boolean shouldInformAdmins() {
        return true;
    }

    @Nullable
    public Component getTabListDisplayName() {
        return null;
    }

    // ---- game mode and permissions ----------------------------------------------------------

    public boolean setGameMode(GameType gameMode) {
        return this.gameMode.changeGameModeForPlayer(gameMode);
    }

    @Override
    public boolean isSpectator() {
        return gameMode.getGameModeForPlayer() == GameType.SPECTATOR;
    }

    @Override
    public boolean isCreative() {
        return gameMode.getGameModeForPlayer() == GameType.CREATIVE;
    }

    @Override
    public boolean hasPermissions(int level) {
        return server.getProfilePermissions(getGameProfile()) >= level;
    }

    public int getPermissionLevel() {
        return server.getProfilePermissions(getGameProfile());
    }

    /** This player as a command source: its spot, level, name and operator level. */
    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, position(), new Vec2(getXRot(), getYRot()), serverLevel(),
                getPermissionLevel(), getName().getString(), getDisplayName(), server, this);
    }

    public boolean hasDisconnected() {
        return connection == null || connection.isDisconnected();
    }

    // ---- camera ---------------------------------------------------------------------

    public Entity getCamera() {
        return camera == null ? this : camera;
    }

    public void setCamera(@Nullable Entity entity) {
        // Only stores the entity in this stub; when the camera changes, the game also sends the
        // client a set-camera packet and moves the player to the new camera's position.
        this.camera = entity == null ? this : entity;
    }

    // ---- respawn ----------------------------------------------------------------------

    @Nullable
    public BlockPos getRespawnPosition() {
        return respawnPosition;
    }

    public ResourceKey<Level> getRespawnDimension() {
        return respawnDimension;
    }

    public float getRespawnAngle() {
        return respawnAngle;
    }

    public boolean isRespawnForced() {
        return respawnForced;
    }

    public void setRespawnPosition(ResourceKey<Level> dimension, @Nullable BlockPos pos, float angle, boolean forced,
                                   boolean sendMessage) {
        if (pos == null) {
            this.respawnPosition = null;
            this.respawnDimension = Level.OVERWORLD;
            this.respawnAngle = 0.0F;
            this.respawnForced = false;
            return;
        }
        this.respawnPosition = pos.immutable();
        this.respawnDimension = dimension;
        this.respawnAngle = angle;
        this.respawnForced = forced;
        // Sends the message on every call, even for the spot already stored, unlike the game,
        // which sends it only when the position or dimension differs from the stored one.
        if (sendMessage) sendSystemMessage(Component.translatable("block.minecraft.set_spawn"));
    }

    /**
     * Takes over what the old body keeps: everything when {@code keepEverything} (back from the
     * End), otherwise the loader's persisted data and the attachments marked copyOnDeath, and the
     * inventory and experience when keepInventory is on.
     */
    public void restoreFrom(ServerPlayer that, boolean keepEverything) {
        this.gameMode.changeGameModeForPlayer(that.gameMode.getGameModeForPlayer());
        if (keepEverything) {
            getAttributes().assignAllValues(that.getAttributes());
            setHealth(that.getHealth());
            this.foodData = that.foodData;
        }
        if (keepEverything || level().getGameRules().getBoolean(GameRules.RULE_KEEPINVENTORY) || that.isSpectator()) {
            getInventory().replaceWith(that.getInventory());
            this.experienceLevel = that.experienceLevel;
            this.totalExperience = that.totalExperience;
            this.experienceProgress = that.experienceProgress;
        }
        this.enderChestInventory = that.enderChestInventory;
        this.respawnPosition = that.respawnPosition;
        this.respawnDimension = that.respawnDimension;
        this.respawnAngle = that.respawnAngle;
        this.respawnForced = that.respawnForced;
        CompoundTag old = that.getPersistentData();
        if (old.contains(PERSISTED_NBT_TAG)) getPersistentData().put(PERSISTED_NBT_TAG, old.getCompound(PERSISTED_NBT_TAG).copy());
        AttachmentHolder.copyAttachments(registryAccess(), that, this, !keepEverything);
    }

    // ---- moving between levels ------------------------------------------------------------

    public void teleportTo(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        teleportTo(level, x, y, z, Set.of(), yRot, xRot);
    }

    @Override
    public boolean teleportTo(ServerLevel level, double x, double y, double z, Set<RelativeMovement> relative,
                              float yRot, float xRot) {
        if (isSleeping()) stopSleeping();
        boolean moved = super.teleportTo(level, x, y, z, relative, yRot, xRot);
        if (moved && connection != null) connection.aboveGroundTickCount = 0;
        if (moved) serverLevel().getChunkSource().move(this);
        return moved;
    }

    /**
     * Empty in this stub, so teleportTo leaves a sleeping player asleep; in the game, waking
     * clears the sleeping position and stands the player up.
     */
    public void stopSleeping() {
    }

    public boolean isChangingDimension() {
        return isChangingDimension;
    }

    /**
     * Moves this player (the same player object) into the transition's level, then posts the
     * loader's PlayerChangedDimensionEvent.
     */
    @Nullable
    @Override
    public Entity changeDimension(DimensionTransition transition) {
        ServerLevel from = serverLevel();
        ResourceKey<Level> fromKey = from.dimension();
        isChangingDimension = true;
        Entity moved = super.changeDimension(transition);
        isChangingDimension = false;
        if (moved != null && transition.newLevel() != from) {
            NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(this, fromKey, transition.newLevel().dimension()));
        }
        return moved;
    }

    // ---- menus ------------------------------------------------------------------------

    private int nextContainerCounter() {
        containerCounter = containerCounter % 100 + 1;
        return containerCounter;
    }

    @Override
    public OptionalInt openMenu(@Nullable MenuProvider provider) {
        return openMenu(provider, (Consumer<RegistryFriendlyByteBuf>) null);
    }

    /**
     * Opens a menu. With extra data (read by the menu's client factory), the client is sent the loader's
     * open-screen payload: the window id, the menu's type, its title and that data.
     */
    public OptionalInt openMenu(@Nullable MenuProvider provider, @Nullable Consumer<RegistryFriendlyByteBuf> extraDataWriter) {
        if (provider == null) return OptionalInt.empty();
        if (containerMenu != inventoryMenu) closeContainer();
        int id = nextContainerCounter();
        AbstractContainerMenu menu = provider.createMenu(id, getInventory(), this);
        if (menu == null) return OptionalInt.empty();
        // With no writer or no connection, the client is told nothing here, unlike the game, which
        // sends its plain open-screen packet, sets up the menu's slot syncing and posts the
        // loader's PlayerContainerEvent.Open.
        if (extraDataWriter != null && connection != null) {
            RegistryFriendlyByteBuf extra = new RegistryFriendlyByteBuf(registryAccess());
            extraDataWriter.accept(extra);
            connection.send(new AdvancedOpenScreenPayload(id, menu.getType(), provider.getDisplayName(), extra.array()));
        }
        containerMenu = menu;
        return OptionalInt.of(id);
    }

    public OptionalInt openMenu(@Nullable MenuProvider provider, BlockPos pos) {
        return openMenu(provider, buf -> buf.writeBlockPos(pos));
    }

    @Override
    public void closeContainer() {
        // Skips the container-close packet that the game sends the client before closing the menu
        // on the server.
        doCloseContainer();
    }

    // ---- life -------------------------------------------------------------------------

    @Override
    public void die(DamageSource source) {
        super.die(source);
        if (!dead) return;
        if (level().getGameRules().getBoolean(GameRules.RULE_SHOWDEATHMESSAGES)) {
            server.getPlayerList().broadcastSystemMessage(source.getLocalizedDeathMessage(this), false);
        }
    }

    @Override
    public void tick() {
        super.tick();
        if (camera != null && camera != this && !camera.isAlive()) setCamera(this);
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Writes only the current mode; the game also saves previousPlayerGameType when there is
        // one.
        tag.putInt("playerGameType", gameMode.getGameModeForPlayer().getId());
        if (respawnPosition != null) {
            tag.putInt("SpawnX", respawnPosition.getX());
            tag.putInt("SpawnY", respawnPosition.getY());
            tag.putInt("SpawnZ", respawnPosition.getZ());
            tag.putBoolean("SpawnForced", respawnForced);
            tag.putFloat("SpawnAngle", respawnAngle);
            tag.putString("SpawnDimension", respawnDimension.location().toString());
        }
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        if (tag.contains("playerGameType")) gameMode.changeGameModeForPlayer(GameType.byId(tag.getInt("playerGameType")));
        if (tag.contains("SpawnX")) {
            respawnPosition = new BlockPos(tag.getInt("SpawnX"), tag.getInt("SpawnY"), tag.getInt("SpawnZ"));
            respawnForced = tag.getBoolean("SpawnForced");
            respawnAngle = tag.getFloat("SpawnAngle");
            var id = net.minecraft.resources.ResourceLocation.tryParse(tag.getString("SpawnDimension"));
            if (id != null) respawnDimension = ResourceKey.create(net.minecraft.core.registries.Registries.DIMENSION, id);
        }
    }
}
