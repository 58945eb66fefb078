// Stand-in for net.minecraft.client.Minecraft of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.systems.RenderSystem;

import java.io.InputStream;
import java.util.Optional;
import java.util.function.Function;

import javax.annotation.Nullable;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

/**
 * The client. There is one, made on first use: no window, no sound, no network of its own; the
 * host (or a test) sets {@link #level} and {@link #player}. Screens opened with setScreen are
 * sized to the window's GUI size. Resources are read from the classpath (assets/NAMESPACE/PATH).
 */
public class Minecraft {
    private static Minecraft instance;

    @Nullable
    public ClientLevel level;
    @Nullable
    public LocalPlayer player;
    @Nullable
    public Screen screen;
    public final Options options;
    /** The local player's game mode; null while not in a world. */
    @Nullable
    public net.minecraft.client.multiplayer.MultiPlayerGameMode gameMode;
    /** What the crosshair is on, or null. */
    @Nullable
    public net.minecraft.world.phys.HitResult hitResult;
    public final GameRenderer gameRenderer;
    public final Font font;
    private final Window window = new Window(854, 480, 2.0);
    private final DeltaTracker.Timer timer = new DeltaTracker.Timer(20.0F, 0L);
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final TextureManager textureManager = new TextureManager();
    private final EntityModelSet entityModels = new EntityModelSet();
    private final EntityRenderDispatcher entityRenderDispatcher;
    private final BlockEntityRenderDispatcher blockEntityRenderDispatcher;
    private final SoundManager soundManager = new SoundManager();
    public final ParticleEngine particleEngine = new ParticleEngine(null, textureManager);
    private final ResourceManager resourceManager = Minecraft::classpathResource;
    private final net.minecraft.client.resources.model.ModelManager modelManager =
            new net.minecraft.client.resources.model.ModelManager();
    private final net.minecraft.client.renderer.block.BlockRenderDispatcher blockRenderer =
            new net.minecraft.client.renderer.block.BlockRenderDispatcher(modelManager.getBlockModelShaper());
    private final net.minecraft.client.color.item.ItemColors itemColors = new net.minecraft.client.color.item.ItemColors();
    private final net.minecraft.client.gui.components.DebugScreenOverlay debugOverlay =
            new net.minecraft.client.gui.components.DebugScreenOverlay();
    private final java.util.Queue<Runnable> tasks = new java.util.concurrent.ConcurrentLinkedQueue<>();

    public Minecraft() {
        instance = this;
        RenderSystem.initRenderThread();
        this.options = new Options();
        this.font = new Font();
        this.gameRenderer = new GameRenderer(this);
        this.entityRenderDispatcher = new EntityRenderDispatcher(this, entityModels, font);
        this.blockEntityRenderDispatcher = new BlockEntityRenderDispatcher(font, entityModels, entityRenderDispatcher);
    }

    public static Minecraft getInstance() {
        if (instance == null) new Minecraft();
        return instance;
    }

    private static Optional<Resource> classpathResource(ResourceLocation location) {
        String path = "/assets/" + location.getNamespace() + "/" + location.getPath();
        if (Minecraft.class.getResource(path) == null) return Optional.empty();
        return Optional.of(new Resource(() -> {
            InputStream in = Minecraft.class.getResourceAsStream(path);
            if (in == null) throw new java.io.FileNotFoundException(path);
            return in;
        }));
    }

    /** Opens a screen (null closes the current one): the old one is told it was removed, the new one is sized. */
    public void setScreen(@Nullable Screen guiScreen) {
        Screen old = this.screen;
        if (guiScreen != null) {
            // The loader lets mods cancel or swap a screen before it opens.
            var opening = net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(
                    new net.neoforged.neoforge.client.event.ScreenEvent.Opening(old, guiScreen));
            if (opening.isCanceled()) return;
            guiScreen = opening.getNewScreen();
        }
        if (old != null && guiScreen != old) old.removed();
        this.screen = guiScreen;
        if (guiScreen != null) {
            guiScreen.added();
            guiScreen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
        }
    }

    /** Queues a task for the client thread; it runs at the next {@link #runAllTasks()}, not now. */
    public void tell(Runnable task) {
        tasks.add(task);
    }

    /**
     * Runs the queued tasks, and those they queue, in order (the game does this each frame; the game
     * keeps it protected, the host calls it here).
     */
    public void runAllTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) task.run();
    }

    @Nullable
    public ClientPacketListener getConnection() {
        return player == null ? null : player.connection;
    }

    public Window getWindow() {
        return window;
    }

    public DeltaTracker.Timer getTimer() {
        return timer;
    }

    public RenderBuffers renderBuffers() {
        return renderBuffers;
    }

    public TextureManager getTextureManager() {
        return textureManager;
    }

    /** The sprites of an atlas, by sprite name. */
    public Function<ResourceLocation, TextureAtlasSprite> getTextureAtlas(ResourceLocation location) {
        return ((TextureAtlas) textureManager.getTexture(location))::getSprite;
    }

    public EntityModelSet getEntityModels() {
        return entityModels;
    }

    public EntityRenderDispatcher getEntityRenderDispatcher() {
        return entityRenderDispatcher;
    }

    public net.minecraft.client.gui.components.DebugScreenOverlay getDebugOverlay() {
        return debugOverlay;
    }

    /** Whether the game is paused: a pausing screen is open (the stand-in's client is always single player). */
    public boolean isPaused() {
        return screen != null && screen.isPauseScreen();
    }

    public net.minecraft.client.color.item.ItemColors getItemColors() {
        return itemColors;
    }

    public net.minecraft.client.resources.model.ModelManager getModelManager() {
        return modelManager;
    }

    public net.minecraft.client.renderer.block.BlockRenderDispatcher getBlockRenderer() {
        return blockRenderer;
    }

    public BlockEntityRenderDispatcher getBlockEntityRenderDispatcher() {
        return blockEntityRenderDispatcher;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }
}
