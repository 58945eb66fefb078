/*
 * Checks what the mod registers and overrides on the client: key mappings, HUD layers, renderers,
 * menu screens, item tints and properties, screens it replaces or answers, music, the title
 * panorama shader, particles and skins. Most tests post a registration or render event on the mod
 * bus or `NeoForge.EVENT_BUS`, then read what the handlers added, changed or cancelled. The rest
 * drive the `Minecraft` instance set up by the rig and inspect screens, textures and render state.
 */
package net.cynelix.client;

import static org.junit.jupiter.api.Assertions.*;

import java.util.*;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import example.OnePieceHost;
import net.cynelix.PlayRig;
import net.cynelix.block.ModBlocks;
import net.cynelix.cannon.Cannons;
import net.cynelix.entity.*;
import net.cynelix.fruit.FruitItems;
import net.cynelix.fx.ModParticles;
import net.cynelix.item.*;
import net.cynelix.mixin.CubeMapMixin;
import net.cynelix.ship.ModShips;
import net.cynelix.trade.TradeServer;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.gui.screens.*;
import net.minecraft.client.gui.screens.worldselection.*;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.*;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.*;
import net.minecraft.sounds.Musics;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.*;
import net.minecraft.world.level.levelgen.presets.WorldPreset;
import net.neoforged.neoforge.client.event.*;
import net.neoforged.neoforge.client.extensions.common.ClientExtensionsManager;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import net.neoforged.neoforge.common.NeoForge;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

class ClientSetupTest {
    @RegisterExtension
    final ClientRig c = new ClientRig();

    static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("onepiece", path);
    }

    @Test
    void keysAndHudLayersAreRegistered() {
        List<String> keys = Arrays.stream(c.mc.options.keyMappings).map(KeyMapping::getName).toList();
        for (String k : List.of("ability_use", "ability_next", "ability_loadout", "observation", "armament",
                "conqueror", "zoom", "ore_sense", "sulong_calm", "electro")) {
            // Each key is listed under its full `key.onepiece.` name; the assertion message gives
            // only the short part.
            assertTrue(keys.contains("key.onepiece." + k), k);
        }
        // A fresh event is posted to the mod bus, so it holds only the layers the handlers
        // register in this call.
        var event = new RegisterGuiLayersEvent();
        OnePieceHost.modBus().post(event);
        List<ResourceLocation> layers = event.getLayers().stream().map(RegisterGuiLayersEvent.Entry::id).toList();
        int hotbar = layers.indexOf(VanillaGuiLayers.HOTBAR);
        // `indexOf` returns -1 for a missing layer, so this also fails when a layer was never
        // registered.
        for (String l : List.of("ability_bar", "haki_bar", "status")) assertTrue(layers.indexOf(id(l)) > hotbar, l);
        // The unconscious layer must be last, drawn over every other layer.
        assertEquals(id("unconscious"), layers.get(layers.size() - 1));
    }

    @Test
    void renderersLayersAndScreensAreRegistered() {
        // The dispatchers are reloaded first so their renderer maps are filled before layers are
        // added to them.
        c.mc.getEntityRenderDispatcher().onResourceManagerReload(c.mc.getResourceManager());
        c.mc.getBlockEntityRenderDispatcher().onResourceManagerReload(c.mc.getResourceManager());
        var renderers = c.mc.getEntityRenderDispatcher().renderers;
        OnePieceHost.modBus().post(new EntityRenderersEvent.AddLayers(renderers,
                c.mc.getEntityRenderDispatcher().getSkinMap(), c.mc.getEntityRenderDispatcher().context()));
        assertFalse(ReviveClient.bones.hat.visible);
        // Every entity type in the mod's namespace must have a renderer.
        BuiltInRegistries.ENTITY_TYPE.stream()
                .filter(t -> BuiltInRegistries.ENTITY_TYPE.getKey(t).getNamespace().equals("onepiece"))
                .forEach(t -> assertNotNull(renderers.get(t), t.toString()));
        for (Item item : List.of(ModItems.FLINTLOCK.get(), ModItems.LOG_POSE.get(),
                FruitItems.HEART_CUBE.get(), Cannons.CANNON_ITEM.get(), ModBlocks.TREASURE_CHEST_ITEM.get(),
                ModBlocks.MONEY_POUCH_ITEM.get(), ModItems.CUTLASS.get())) {
            assertNotNull(ClientExtensionsManager.ITEMS.get(item).getCustomRenderer(), item.toString());
        }
        // Each item given its own renderer has the model that hands it to that renderer.
        ClientExtensionsManager.ITEMS.forEach((item, ext) -> {
            // Items that keep the default renderer are skipped; only those with their own renderer
            // are drawn.
            if (ext.getCustomRenderer() == IClientItemExtensions.DEFAULT.getCustomRenderer()) return;
            List<RenderType> drawn = new ArrayList<>();
            // Each render type the draw asks for is recorded before a real buffer is handed back.
            // An item whose model never reaches its renderer records nothing.
            c.mc.getEntityRenderDispatcher().getItemInHandRenderer().renderItem(c.player, new ItemStack(item),
                    ItemDisplayContext.THIRD_PERSON_RIGHT_HAND, false, new PoseStack(),
                    t -> { drawn.add(t); return c.mc.renderBuffers().bufferSource().getBuffer(t); }, 0);
            assertFalse(drawn.isEmpty(), item.toString());
        });
        assertTrue(MenuScreens.getScreenFactory(ModBlocks.FORGE_MENU.get()).isPresent());
        assertTrue(MenuScreens.getScreenFactory(TradeServer.MENU.get()).isPresent());
    }

    @Test
    void sailTintNewspaperPropertyAndScreen() {
        ItemStack red = new ItemStack(ModShips.SAILS.get(DyeColor.RED).get());
        // Layer 0 takes the dye colour with its alpha byte forced to 0xFF. Layer 1 stays plain
        // white.
        assertEquals(DyeColor.RED.getTextureDiffuseColor() | 0xFF000000, c.mc.getItemColors().getColor(red, 0));
        assertEquals(0xFFFFFFFF, c.mc.getItemColors().getColor(red, 1));

        ItemStack paper = NewspaperItem.sample(c.server.serverLevel());
        var opened = ItemProperties.getProperty(paper, id("opened"));
        // The property reads 0 before the paper is used and 1 after the server-side use. It is
        // read with the client level and player.
        assertEquals(0f, opened.call(paper, c.level, c.player, 0));
        c.server.setItemInHand(InteractionHand.MAIN_HAND, paper);
        paper.use(c.server.level(), c.server, InteractionHand.MAIN_HAND);
        assertEquals(1f, opened.call(paper, c.level, c.player, 0));

        c.player.setItemInHand(InteractionHand.MAIN_HAND, paper);
        // Using the paper on the client side is what opens the newspaper screen.
        paper.use(c.level, c.player, InteractionHand.MAIN_HAND);
        assertInstanceOf(NewspaperScreen.class, c.mc.screen);
        // This passes as long as drawing the screen does not throw.
        c.mc.screen.render(new ClientRig.Ink(c.mc), 0, 0, 0);
    }

    @Test
    void experimentalWarningIsAcceptedUnseen() {
        // A one-element array lets the callback store its answer from inside the lambda.
        boolean[] answer = new boolean[1];
        c.mc.setScreen(new ConfirmScreen(b -> answer[0] = b,
                Component.translatable("selectWorld.warning.experimental.title"), Component.empty()));
        // The experimental warning never becomes the screen. Its callback is queued with true and
        // runs in `runAllTasks`.
        assertNull(c.mc.screen);
        c.mc.runAllTasks();
        assertTrue(answer[0]);
        // A confirm screen with another title is left to show as usual.
        c.mc.setScreen(new ConfirmScreen(b -> { }, Component.translatable("deathScreen.title"), Component.empty()));
        assertInstanceOf(ConfirmScreen.class, c.mc.screen);
    }

    /**
     * Each entry wraps an empty preset under the given id; only the id matters to the screen.
     */
    private static WorldCreationUiState.WorldTypeEntry preset(ResourceLocation id) {
        return new WorldCreationUiState.WorldTypeEntry(
                new Holder.Reference<>(ResourceKey.create(Registries.WORLD_PRESET, id), new WorldPreset(java.util.Map.of())));
    }

    @Test
    void newWorldsDefaultToTheOnePiecePresetOnce() {
        var normal = preset(ResourceLocation.withDefaultNamespace("normal"));
        var onePiece = preset(id("one_piece"));
        // Vanilla normal comes first in the list, yet the mod's preset ends up chosen.
        CreateWorldScreen screen = new CreateWorldScreen(new WorldCreationUiState(List.of(normal, onePiece), List.of()));
        c.mc.setScreen(screen);
        assertSame(onePiece, screen.getUiState().getWorldType());
        screen.getUiState().setWorldType(normal);
        // A resize sets the screen up again, so a default applied at setup would run a second time
        // here.
        screen.resize(c.mc, 300, 200);
        assertSame(normal, screen.getUiState().getWorldType(), "the player's own pick survives a resize");
    }

    @Test
    void menuThemeAndStatusHudReplaceVanilla() {
        // With a level loaded, the menu music is left unchanged.
        var inWorld = NeoForge.EVENT_BUS.post(new SelectMusicEvent(Musics.MENU, null));
        assertSame(Musics.MENU, inWorld.getMusic());
        c.mc.level = null;
        var menu = NeoForge.EVENT_BUS.post(new SelectMusicEvent(Musics.MENU, null));
        assertSame(ModMusic.MENU_THEME.get(), menu.getMusic().getEvent().value());

        // Cancelling a layer's `Pre` event is what keeps it from being drawn. Health is cancelled;
        // the hotbar is not.
        assertTrue(hidden(VanillaGuiLayers.PLAYER_HEALTH));
        assertFalse(hidden(VanillaGuiLayers.HOTBAR));
        // The debug overlay is switched back off afterwards, so later checks see it as it was.
        c.mc.getDebugOverlay().toggleOverlay();
        assertFalse(hidden(VanillaGuiLayers.PLAYER_HEALTH), "the panel is not drawn under F3, so the hearts stay");
        c.mc.getDebugOverlay().toggleOverlay();
    }

    private boolean hidden(ResourceLocation layer) {
        // The layer itself does nothing; only whether a handler cancels the event matters.
        return NeoForge.EVENT_BUS.post(new RenderGuiLayerEvent.Pre(new ClientRig.Ink(c.mc), c.mc.getTimer(), layer,
                (g, d) -> { })).isCanceled();
    }

    @Test
    void titlePanoramaFacesAreDrawnWithTheWaterShader() throws Throwable {
        ResourceLocation face = ResourceLocation.withDefaultNamespace("textures/gui/title/background/panorama_3.png");
        // The cube map binds a face for its draw.
        PlayRig.hook(new CubeMapMixin() {}, "onepiece$water", 0, face,
                (Operation<Void>) a -> { RenderSystem.setShaderTexture((int) a[0], (ResourceLocation) a[1]); return null; });
        assertEquals("onepiece:panorama_water", RenderSystem.getShader().getName());
        // Slot 0 holds the panorama face, and slot 1 holds the water mask for the same face
        // number, 3.
        assertSame(c.mc.getTextureManager().getTexture(face), AbstractTexture.byId(RenderSystem.getShaderTexture(0)));
        AbstractTexture mask = AbstractTexture.byId(RenderSystem.getShaderTexture(1));
        assertSame(c.mc.getTextureManager().getTexture(id("textures/gui/title/panorama_water_3.png")), mask);
        // The mask has loaded image contents, not just a registered texture.
        assertNotNull(mask.contents());
    }

    @Test
    void frostParticlesSpawn() {
        c.level.addParticle(ModParticles.FROST_WISP.get(), 0, 80, 0, 0, 0.01, 0);
        c.level.addParticle(ModParticles.FROST_GUST.get(), 0, 80, 0, 0.2, 0, 0);
        // `countParticles` reports its count as a string.
        assertEquals("2", c.mc.particleEngine.countParticles());
        // Particles are cleared so they do not carry into other tests.
        c.mc.particleEngine.clearParticles();
    }

    @Test
    void townsfolkSkinsStartFromAnOpaqueBody() {
        TownsfolkEntity folk = ModEntities.TOWNSFOLK.get().create(c.level);
        c.mc.getEntityRenderDispatcher().onResourceManagerReload(c.mc.getResourceManager());
        ResourceLocation skin = c.mc.getEntityRenderDispatcher().getRenderer(folk).getTextureLocation(folk);
        NativeImage pixels = c.mc.getTextureManager().getTexture(skin).contents();
        // Shifting the packed pixel right by 24 leaves its alpha byte, and 0xFF means fully
        // opaque.
        assertEquals(0xFF, pixels.getPixelRGBA(12, 12) >>> 24, "the front of the face is opaque");
    }
}
