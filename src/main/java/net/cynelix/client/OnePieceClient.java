/*
 * Sets up everything the mod needs on the client, all from the constructor, which the loader calls
 * once. It adds listeners to the mod event bus for registration events: model layers, extra
 * models, entity and block entity renderers, item renderers, sail tint colours, item properties
 * and menu screens. It adds listeners to the game event bus for events that fire while the game
 * runs, such as screens opening or initialising and music being chosen. It also passes the mod bus
 * to the other client classes' own register methods. Two static handlers act on screens: one
 * answers the experimental-settings warning with yes instead of showing it, and the other selects
 * the One Piece world preset on a new create-world screen, remembering in a weak set each screen
 * it has already changed.
 */
package net.cynelix.client;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.worldselection.CreateWorldScreen;
import net.minecraft.client.gui.screens.worldselection.WorldCreationUiState;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.entity.NoopRenderer;
import net.minecraft.client.renderer.entity.ThrownItemRenderer;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.Music;
import net.minecraft.sounds.Musics;
import net.minecraft.world.level.levelgen.presets.WorldPreset;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.client.event.SelectMusicEvent;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.NeoForge;
import net.cynelix.OnePieceConfig;
import net.cynelix.block.ModBlocks;
import net.cynelix.entity.ChopperForm;
import net.cynelix.entity.ModEntities;
import net.cynelix.fruit.FruitItems;
import net.cynelix.item.ModItems;
import net.cynelix.item.ModMusic;
import net.cynelix.item.NewspaperItem;
import net.cynelix.item.WildlifeItems;
import net.cynelix.material.Materials;
import net.cynelix.ship.ModShips;
import net.cynelix.trade.TradeServer;

/**
 * Because of dist = Dist.CLIENT, the loader builds this class only on the physical client and
 * passes in the mod's event bus and container.
 */
@Mod(value = "onepiece", dist = Dist.CLIENT)
public class OnePieceClient {

    /** The One Piece world preset's resource key. */
    private static final ResourceKey<WorldPreset> ONE_PIECE_PRESET =
            ResourceKey.create(Registries.WORLD_PRESET,
                    ResourceLocation.fromNamespaceAndPath("onepiece", "one_piece"));

    /** Create-world screens already defaulted to the One Piece preset, so a re-init does not
     *  override the player's own choice. */
    private static final Set<Screen> DEFAULTED = Collections.newSetFromMap(new WeakHashMap<>());

    /**
     * Nothing is drawn or loaded here: each addListener only stores a callback, which runs later
     * when the loader or the game posts that event type.
     */
    public OnePieceClient(IEventBus modEventBus, ModContainer container) {
        // Open the config screen from the mod list.
        container.registerExtensionPoint(IConfigScreenFactory.class, ConfigurationScreen::new);
        // Skip the "Experimental Settings" warning when creating a world.
        NeoForge.EVENT_BUS.addListener(OnePieceClient::skipExperimentalWarning);
        // Default the create-world screen to the One Piece preset.
        NeoForge.EVENT_BUS.addListener(OnePieceClient::onScreenInit);
        TitleScreenStyle.register();
        // Animated water on the title panorama.
        PanoramaWater.register(modEventBus);
        // The menu theme replaces the vanilla menu music when enabled.
        NeoForge.EVENT_BUS.addListener((SelectMusicEvent event) -> {
            // A null level means no world is loaded, so the theme replaces only the vanilla menu
            // track on the menus; in-game music and other tracks are left alone.
            if (Minecraft.getInstance().level == null
                    && OnePieceConfig.MENU_THEME.get()
                    && event.getOriginalMusic() == Musics.MENU) {
                // Zero minimum and maximum delay lets the theme start again with no silent gap,
                // and the final true replaces a track that is already playing.
                event.setMusic(new Music(ModMusic.MENU_THEME, 0, 0, true));
            }
        });
        modEventBus.addListener((EntityRenderersEvent.RegisterLayerDefinitions event) -> {
            event.registerLayerDefinition(LaboonModel.LAYER, LaboonModel::createBodyLayer);
            // One layer per creature.
            for (String id : CreatureRenderer.IDS) {
                // The loop variable is a fresh local on each pass, so each supplier captures its
                // own id and builds that creature's layer rather than the last one.
                event.registerLayerDefinition(CreatureModel.layer(id), () -> CreatureModel.createLayer(id));
            }
            // One layer per Chopper form.
            for (ChopperForm f : ChopperForm.values()) {
                event.registerLayerDefinition(ChopperModel.layer(f), () -> ChopperModel.createLayer(f));
            }
        });

        // The two wheel meshes, registered as additional models.
        modEventBus.addListener((ModelEvent.RegisterAdditional event) -> {
            // Additional models are loaded and baked with the rest of the model set even though no
            // block or item refers to them, so the wheel meshes can be looked up later.
            event.register(ShipMesh.WHEEL_STAND);
            event.register(ShipMesh.WHEEL);
        });

        modEventBus.addListener((EntityRenderersEvent.RegisterRenderers event) -> {
            // Each factory is called with the renderer context when renderers are created; a
            // method reference such as LaboonRenderer::new gets that context as its only argument.
            event.registerEntityRenderer(ModEntities.LABOON.get(), LaboonRenderer::new);
            event.registerEntityRenderer(ModEntities.POWER_DUMMY.get(), PowerDummyRenderer::new);
            event.registerEntityRenderer(ModEntities.CHOPPER.get(), ChopperRenderer::new);
            event.registerEntityRenderer(ModEntities.TOWNSFOLK.get(), TownsfolkRenderer::new);
            // Named characters, pirates and marines share the townsfolk renderer.
            event.registerEntityRenderer(ModEntities.CHARACTER.get(), TownsfolkRenderer::new);
            event.registerEntityRenderer(ModEntities.PIRATE.get(), TownsfolkRenderer::new);
            event.registerEntityRenderer(ModEntities.ALVIDA.get(), TownsfolkRenderer::new);
            event.registerEntityRenderer(ModEntities.MARINE.get(), TownsfolkRenderer::new);
            // The seat is never drawn itself.
            event.registerEntityRenderer(ModEntities.SEAT.get(), NoopRenderer::new);
            event.registerEntityRenderer(ModEntities.ORE_MARKER.get(), OreMarkerRenderer::new);
            event.registerEntityRenderer(ModEntities.STEEL_BALL.get(), SteelBallRenderer::new);
            event.registerEntityRenderer(ModEntities.BODY.get(), BodyRenderer::new);
            // Creatures: model id and shadow radius.
            event.registerEntityRenderer(ModEntities.BIG_TIGER.get(), c -> new CreatureRenderer(c, "big_tiger", 1.4f));
            event.registerEntityRenderer(ModEntities.WILD_BEAR.get(), c -> new CreatureRenderer(c, "wild_bear", 1.6f));
            event.registerEntityRenderer(ModEntities.GIANT_CENTIPEDE.get(), c -> new CreatureRenderer(c, "giant_centipede", 1.5f));
            event.registerEntityRenderer(ModEntities.WILD_BOAR.get(), c -> new CreatureRenderer(c, "wild_boar", 0.9f));
            event.registerEntityRenderer(ModEntities.MONSTROUS_BIRD.get(), c -> new CreatureRenderer(c, "monstrous_bird", 1.0f));
            event.registerEntityRenderer(ModEntities.NEWS_COO.get(), c -> new CreatureRenderer(c, "news_coo", 0.3f));
            event.registerEntityRenderer(ModEntities.BIG_BIRD.get(), c -> new CreatureRenderer(c, "big_bird", 0.9f));
            event.registerEntityRenderer(ModEntities.BIG_BIRD_CHICK.get(), c -> new CreatureRenderer(c, "big_bird_chick", 0.25f));
            event.registerEntityRenderer(ModEntities.PANDA_SHARK.get(), c -> new CreatureRenderer(c, "panda_shark", 0.8f));
            event.registerEntityRenderer(ModEntities.ELEPHANT_TUNA.get(), c -> new CreatureRenderer(c, "elephant_tuna", 0.9f));
            event.registerEntityRenderer(ModEntities.FLYING_FISH.get(), c -> new CreatureRenderer(c, "flying_fish", 0.5f));
            event.registerEntityRenderer(ModShips.SHIP.get(), ShipRenderer::new);
            // Block entity renderers are registered here in the same event as entity renderers,
            // through registerBlockEntityRenderer.
            event.registerBlockEntityRenderer(ModShips.SAIL_ENTITY.get(), SailRenderer::new);
            event.registerBlockEntityRenderer(ModBlocks.HAMMOCK_ENTITY.get(), HammockRenderer::new);
            event.registerBlockEntityRenderer(ModBlocks.ETERNAL_LOG_POSE_ENTITY.get(), LogPoseRenderer.Placed::new);
            event.registerBlockEntityRenderer(ModBlocks.FORGE_ENTITY.get(), ForgeFireRenderer::new);
            event.registerBlockEntityRenderer(ModBlocks.MONEY_POUCH_ENTITY.get(), MoneyPouchRenderer::new);
            event.registerBlockEntityRenderer(ModBlocks.FLAG_ENTITY.get(), FlagWaveRenderer::new);
            event.registerBlockEntityRenderer(ModBlocks.WINDMILL_HUB_ENTITY.get(), WindmillHubRenderer::new);
            event.registerBlockEntityRenderer(ModBlocks.TREASURE_CHEST_ENTITY.get(), TreasureChestRenderer::new);
            event.registerBlockEntityRenderer(ModBlocks.KINGDOM_GATE_ENTITY.get(), KingdomGateRenderer::new);
        });

        // The treasure chest's model layer and its item renderer.
        modEventBus.addListener((EntityRenderersEvent.RegisterLayerDefinitions event) ->
                event.registerLayerDefinition(TreasureChestRenderer.LAYER, TreasureChestRenderer::layer));
        modEventBus.addListener((RegisterClientExtensionsEvent event) ->
                event.registerItem(new IClientItemExtensions() {
                    // The renderer is built on the first getCustomRenderer call, not at
                    // registration, and then kept, so this item reuses one instance for every
                    // draw.
                    private TreasureChestRenderer.Item renderer;
                    @Override public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                        if (renderer == null) renderer = new TreasureChestRenderer.Item();
                        return renderer;
                    }
                }, ModBlocks.TREASURE_CHEST_ITEM.get()));

        // Tint sail items by their dye colour (tint index 0 only).
        modEventBus.addListener((RegisterColorHandlersEvent.Item event) -> {
            for (var e : ModShips.SAILS.entrySet()) {
                // The dye's diffuse colour is plain RGB; OR-ing in 0xFF000000 sets full alpha, so
                // 0x3AB3DA becomes 0xFF3AB3DA. The value is worked out once per sail, outside the
                // handler lambda.
                int argb = e.getKey().getTextureDiffuseColor() | 0xFF000000;
                // Every tint index other than 0 gets opaque white, which leaves those texture
                // layers unchanged.
                event.register((stack, tint) -> tint == 0 ? argb : 0xFFFFFFFF, e.getValue().get());
            }
        });

        // These client classes take the mod bus and add their own listeners to it; the ones called
        // with no argument set themselves up without it.
        HakiClient.register(modEventBus);
        FruitClient.register(modEventBus);
        ArmamentLayer.register(modEventBus);
        GearLayer.register(modEventBus);
        AmaruLayer.register(modEventBus);
        RumbleClient.register();
        ReviveClient.register(modEventBus);
        FrostParticle.register(modEventBus);
        ObservationClient.register(modEventBus);
        StatusHud.register(modEventBus);
        RaceClient.register(modEventBus);
        LogPoseRenderer.register();
        modEventBus.addListener((RegisterClientExtensionsEvent event) ->
                event.registerItem(new IClientItemExtensions() {
                    // Built lazily like the treasure chest renderer; this one instance serves both
                    // the log pose and the eternal log pose items.
                    private LogPoseRenderer renderer;
                    @Override public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                        if (renderer == null) renderer = new LogPoseRenderer();
                        return renderer;
                    }
                }, ModItems.LOG_POSE.get(), ModItems.ETERNAL_LOG_POSE.get()));
        // The heart cube's item renderer.
        modEventBus.addListener((RegisterClientExtensionsEvent event) ->
                event.registerItem(new IClientItemExtensions() {
                    private HeartCubeRenderer renderer;
                    @Override public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                        if (renderer == null) renderer = new HeartCubeRenderer();
                        return renderer;
                    }
                }, FruitItems.HEART_CUBE.get()));

        // Item properties: bites taken from a big meal (`bites`) and whether a newspaper is open (`opened`).
        modEventBus.addListener((net.neoforged.fml.event.lifecycle.FMLClientSetupEvent e) -> e.enqueueWork(() -> {
            // The raw and cooked elephant tuna share the same "bites" property, whose value comes
            // from BigMealItem.bitten for the stack being drawn.
            for (var meal : new net.minecraft.world.item.Item[]{
                    WildlifeItems.ELEPHANT_TUNA.get(), WildlifeItems.COOKED_ELEPHANT_TUNA.get()}) {
                // enqueueWork holds these ItemProperties calls until they can run on the main
                // thread, not on the thread that handles the parallel setup event.
                ItemProperties.register(meal,
                        ResourceLocation.fromNamespaceAndPath("onepiece", "bites"),
                        (stack, level, entity, seed) -> net.cynelix.item.BigMealItem.bitten(stack));
            }
            // The property is 1 for an open newspaper and 0 for a closed one, so a model override
            // at 1 picks the open model.
            ItemProperties.register(WildlifeItems.NEWSPAPER.get(),
                    ResourceLocation.fromNamespaceAndPath("onepiece", "opened"),
                    (stack, level, entity, seed) -> NewspaperItem.opened(stack) ? 1f : 0f);
        }));
        NewspaperScreen.register();

        MeitoClient.register(modEventBus);
        WeaponClient.register(modEventBus);
        CannonClient.register(modEventBus);
        // The money pouch's item renderer.
        modEventBus.addListener((RegisterClientExtensionsEvent event) ->
                event.registerItem(new IClientItemExtensions() {
                    private MoneyPouchRenderer.Item renderer;
                    @Override public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                        if (renderer == null) renderer = new MoneyPouchRenderer.Item();
                        return renderer;
                    }
                }, ModBlocks.MONEY_POUCH_ITEM.get()));
        // A thrown dyna vial is drawn as its item sprite.
        modEventBus.addListener((EntityRenderersEvent.RegisterRenderers event) ->
                event.registerEntityRenderer(Materials.DYNA_VIAL_ENTITY.get(), ThrownItemRenderer::new));
        FrostFloorClient.register();
        RaceLayer.register(modEventBus);
        FlintlockClient.register(modEventBus);

        // The forge's and the trade table's screens.
        modEventBus.addListener((net.neoforged.neoforge.client.event.RegisterMenuScreensEvent event) -> {
            // Each factory builds a new screen for the menu, player inventory and title every time
            // that menu is opened.
            event.register(ModBlocks.FORGE_MENU.get(), (menu, inv, title) -> new ForgeScreen(menu, inv, title));
            event.register(TradeServer.MENU.get(), (menu, inv, title) -> new TradeScreen(menu, inv, title));
        });

        ShipClient.register();
        QuestClient.init();
    }

    /** Accepts the experimental-settings warning on the player's behalf instead of showing it. */
    private static void skipExperimentalWarning(ScreenEvent.Opening event) {
        // Only a ConfirmScreen whose title is a translatable component with exactly this key is
        // handled; every other screen opens as normal.
        if (!(event.getNewScreen() instanceof ConfirmScreen confirm)) return;
        if (!(confirm.getTitle().getContents() instanceof net.minecraft.network.chat.contents.TranslatableContents title)
                || !title.getKey().equals("selectWorld.warning.experimental.title")) return;
        // Cancelling the opening event keeps the current screen on display, so the warning is
        // never shown.
        event.setCanceled(true);
        // tell queues the callback on the client thread, so it runs after this opening event has
        // finished, and accepting true acts as if the player chose to go on.
        Minecraft.getInstance().tell(() -> confirm.callback.accept(true));
    }

    /** Selects the One Piece preset the first time a create-world screen is initialised. */
    private static void onScreenInit(ScreenEvent.Init.Post event) {
        // Init.Post fires each time a screen's init runs, such as after a window resize, not only
        // when the screen is first opened.
        if (!(event.getScreen() instanceof CreateWorldScreen screen)) return;
        // Once per screen: snapping on every re-init would undo the player's own choice.
        if (!DEFAULTED.add(screen)) return;
        // The first normal preset entry that holds ONE_PIECE_PRESET becomes the world type;
        // entries with a null preset are skipped, and if none match the screen keeps its own
        // default.
        WorldCreationUiState state = screen.getUiState();
        state.getNormalPresetList().stream()
                .filter(entry -> entry.preset() != null && entry.preset().is(ONE_PIECE_PRESET))
                .findFirst()
                .ifPresent(state::setWorldType);
    }
}
