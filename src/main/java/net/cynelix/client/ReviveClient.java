/*
 * Keeps a client-side map from entity id to a look number, filled by handle from network Look
 * messages and cleared whenever no level is loaded; every render hook reads it through look. Look
 * 4 cancels both the player render and the first-person hands. Look 3 hides the base body parts in
 * the Pre event, draws a skeleton through the added render layer and restores the parts in the
 * Post event. Looks 1 and 2 draw a translucent decay overlay through a second player model that
 * matches the skin's arm width, and the arm event redraws the first-person arm the same way. The
 * models are baked in the AddLayers listener, and until then bones is null, so the layer and the
 * arm hook return early. Separately, each client tick holds the sprinting local player on the
 * water surface, and a GUI hook darkens the screen with a block texture when the spectator camera
 * is inside a block.
 */
package net.cynelix.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RenderArmEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderPlayerEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.cynelix.fruit.FruitNetwork;

/// Client-side of the revive/decay system: model registration, decay and skeleton render layers driven
/// by per-entity look ids, the first-person arm, the in-block screen overlay and water walking.
public final class ReviveClient {

    /**
     * Vanilla skeleton texture, drawn through the bones model for look 3 in both the render layer
     * and the first-person arm.
     */
    public static final ResourceLocation SKELETON = ResourceLocation.withDefaultNamespace("textures/entity/skeleton/skeleton.png");

    /// Decay overlay textures by look stage; index 0 is unused.
    public static final ResourceLocation[] DECAY = {
        null,
        ResourceLocation.fromNamespaceAndPath("onepiece", "textures/entity/decay_1.png"),
        ResourceLocation.fromNamespaceAndPath("onepiece", "textures/entity/decay_2.png")};

    /**
     * Both variants are registered with a 0.03 cube deformation, so the overlay cubes are slightly
     * larger than the base player's and sit just outside them.
     */
    private static final ModelLayerLocation ROT_WIDE = new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("onepiece", "rot"), "wide");
    private static final ModelLayerLocation ROT_SLIM = new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("onepiece", "rot"), "slim");
    /**
     * Holds only non-zero looks; an absent id reads as 0 through look, and tick clears the map
     * whenever no level is loaded, so ids from an earlier world are not carried over.
     */
    private static final java.util.Map<Integer, Integer> LOOKS = new java.util.HashMap<>();
    // Player models for the decay overlay, with their outer layers hidden.
    static PlayerModel<AbstractClientPlayer> rotWide;
    static PlayerModel<AbstractClientPlayer> rotSlim;
    /**
     * Baked from the vanilla skeleton layer with its hat hidden; it stays null until AddLayers
     * runs, which the layer and the arm hook check before drawing.
     */
    static HumanoidModel<AbstractClientPlayer> bones;

    private ReviveClient() {}

    /**
     * Layer definitions and baking go on the mod bus, rendering and ticking on the game bus; the
     * Pre and arm hooks are registered at low priority, so they run after listeners at normal
     * priority.
     */
    public static void register(final IEventBus modEventBus) {
        modEventBus.addListener((final EntityRenderersEvent.RegisterLayerDefinitions event) -> {
            // The 64 by 64 size is the player skin UV layout; the boolean chooses wide (false) or
            // slim (true) arms.
            event.registerLayerDefinition(ROT_WIDE, () -> LayerDefinition.create(PlayerModel.createMesh(new CubeDeformation(0.03f), false), 64, 64));
            event.registerLayerDefinition(ROT_SLIM, () -> LayerDefinition.create(PlayerModel.createMesh(new CubeDeformation(0.03f), true), 64, 64));
        });
        modEventBus.addListener((final EntityRenderersEvent.AddLayers event) -> {
            rotWide = rot(new PlayerModel<>(event.getEntityModels().bakeLayer(ROT_WIDE), false));
            rotSlim = rot(new PlayerModel<>(event.getEntityModels().bakeLayer(ROT_SLIM), true));
            bones = new HumanoidModel<>(event.getEntityModels().bakeLayer(ModelLayers.SKELETON));
            bones.hat.visible = false;
            // Each player renderer, one per skin model, gets its own Layer bound to that
            // renderer's model.
            for (final var skin : event.getSkins()) {
                if (event.getSkin(skin) instanceof final PlayerRenderer renderer) {
                    renderer.addLayer(new Layer(renderer));
                }
            }
        });
        NeoForge.EVENT_BUS.addListener(EventPriority.LOW, ReviveClient::onRenderPre);
        NeoForge.EVENT_BUS.addListener(ReviveClient::onRenderPost);
        NeoForge.EVENT_BUS.addListener(EventPriority.LOW, ReviveClient::onRenderArm);
        NeoForge.EVENT_BUS.addListener(ReviveClient::onRenderHand);
        NeoForge.EVENT_BUS.addListener(ReviveClient::tick);
        NeoForge.EVENT_BUS.addListener(ReviveClient::insideBlock);
    }

    /// In first-person spectator soul mode with the eye inside a view-blocking block: fill the screen
    /// with that block's particle sprite, darkened.
    private static void insideBlock(final RenderGuiEvent.Pre event) {
        final var mc = Minecraft.getInstance();
        // Leaves the screen untouched unless the local player is a spectator in first person with
        // a fruit and a soul mode of 0 or more.
        if (mc.player == null || mc.level == null || !mc.player.isSpectator() || !FruitClient.hasFruit()
            || FruitClient.MINE.soulMode() < 0 || !mc.options.getCameraType().isFirstPerson()) return;
        final net.minecraft.world.phys.Vec3 eye = mc.gameRenderer.getMainCamera().getPosition();
        BlockState inside = null;
        // Sample the eight corners of a small cube around the eye.
        for (int i = 0; i < 8 && inside == null; i++) {
            // The three low bits of i choose -0.06 or +0.06 on x, y and z; for example, i = 5
            // (binary 101) samples x+0.06, y-0.06, z+0.06.
            final net.minecraft.core.BlockPos p = net.minecraft.core.BlockPos.containing(
                eye.x + ((i & 1) - 0.5) * 0.12, eye.y + (((i >> 1) & 1) - 0.5) * 0.12, eye.z + (((i >> 2) & 1) - 0.5) * 0.12);
            final BlockState s = mc.level.getBlockState(p);
            // Only blocks that have a rendered model and block the view count, and the first match
            // ends the loop.
            if (s.getRenderShape() != net.minecraft.world.level.block.RenderShape.INVISIBLE && s.isViewBlocking(mc.level, p)) inside = s;
        }
        if (inside == null) return;
        final net.minecraft.client.renderer.texture.TextureAtlasSprite sprite =
            mc.getBlockRenderer().getBlockModelShaper().getParticleIcon(inside);
        final net.minecraft.client.gui.GuiGraphics g = event.getGuiGraphics();
        // Stretches the block's particle sprite across the whole GUI, with colour scaled to 0.1
        // and alpha kept at 1, so the sprite covers the view fully but darkened.
        g.blit(0, 0, 0, g.guiWidth(), g.guiHeight(), sprite, 0.1f, 0.1f, 0.1f, 1f);
    }

    /**
     * Hides the hat, jacket, sleeve and pants layers, so the decay texture covers only the base
     * cubes; the same model is returned so it can be assigned directly.
     */
    private static PlayerModel<AbstractClientPlayer> rot(final PlayerModel<AbstractClientPlayer> model) {
        model.hat.visible = false;
        model.jacket.visible = false;
        model.leftSleeve.visible = false;
        model.rightSleeve.visible = false;
        model.leftPants.visible = false;
        model.rightPants.visible = false;
        return model;
    }

    /**
     * A look of 0 removes the entry instead of storing it, which keeps the map limited to entities
     * that need special rendering.
     */
    public static void handle(final FruitNetwork.Look look) {
        if (look.look() == 0) {
            LOOKS.remove(look.entityId());
        } else {
            LOOKS.put(look.entityId(), look.look());
        }
    }

    /// 0 normal, 1/2 decay stages, 3 skeleton, 4 hidden (nothing drawn).
    public static int look(final net.minecraft.world.entity.Entity entity) {
        return LOOKS.getOrDefault(entity.getId(), 0);
    }

    /**
     * Only the six base parts are hidden for look 3; the outer layers keep their visibility, and
     * the skeleton comes from Layer.
     */
    private static void onRenderPre(final RenderPlayerEvent.Pre event) {
        final int look = look(event.getEntity());
        if (look == 4) {
            event.setCanceled(true);
        } else if (look == 3) {
            final var model = event.getRenderer().getModel();
            model.head.visible = false;
            model.body.visible = false;
            model.rightArm.visible = false;
            model.leftArm.visible = false;
            model.rightLeg.visible = false;
            model.leftLeg.visible = false;
        }
    }

    /**
     * The renderer's model is shared by every player it draws, so without this restore the next
     * player drawn by the same renderer would lose its body parts.
     */
    private static void onRenderPost(final RenderPlayerEvent.Post event) {
        if (look(event.getEntity()) != 3) return;
        final var model = event.getRenderer().getModel();
        model.head.visible = true;
        model.body.visible = true;
        model.rightArm.visible = true;
        model.leftArm.visible = true;
        model.rightLeg.visible = true;
        model.leftLeg.visible = true;
    }

    /// With the hidden look, the first-person hands are not drawn either.
    private static void onRenderHand(final net.neoforged.neoforge.client.event.RenderHandEvent event) {
        final var mc = Minecraft.getInstance();
        if (mc.player != null && look(mc.player) == 4) event.setCanceled(true);
    }

    /// First-person arm for looks 1-3: the skin arm with a decay overlay, or the skeleton arm for
    /// look 3, followed by the sleeve.
    private static void onRenderArm(final RenderArmEvent event) {
        final var player = event.getPlayer();
        final int look = look(player);
        // Any other look, or models not yet baked, returns without cancelling, so the vanilla arm
        // is drawn.
        if (look < 1 || look > 3 || bones == null) return;
        if (!(Minecraft.getInstance().getEntityRenderDispatcher().getRenderer(player) instanceof final PlayerRenderer renderer)) return;
        final var model = renderer.getModel();
        // Clears swing, crouch and swim state and poses the model at rest before taking the arm's
        // transform from it.
        model.attackTime = 0f;
        model.crouching = false;
        model.swimAmount = 0f;
        model.setupAnim(player, 0f, 0f, 0f, 0f, 0f);
        final boolean right = event.getArm() == net.minecraft.world.entity.HumanoidArm.RIGHT;
        final ModelPart arm = right ? model.rightArm : model.leftArm;
        final ModelPart sleeve = right ? model.rightSleeve : model.leftSleeve;
        // Zeroing xRot points the arm and sleeve straight, so the decay or bone arm copied from it
        // lines up with the sleeve.
        arm.xRot = 0f;
        sleeve.xRot = 0f;
        final var ps = event.getPoseStack();
        final var source = event.getMultiBufferSource();
        final int light = event.getPackedLight();
        final ResourceLocation skin = player.getSkin().texture();
        if (look < 3) {
            // Skin arm with the decay overlay on top.
            arm.visible = true;
            arm.render(ps, source.getBuffer(RenderType.entitySolid(skin)), light, OverlayTexture.NO_OVERLAY);
            // Chooses the overlay model whose arm width matches the player's skin.
            final PlayerModel<AbstractClientPlayer> rot = player.getSkin().model() == PlayerSkin.Model.SLIM ? rotSlim : rotWide;
            final ModelPart rotArm = right ? rot.rightArm : rot.leftArm;
            // Copies the arm's pose so the overlay arm covers it exactly.
            rotArm.copyFrom(arm);
            // Look here is 1 or 2, so index 0 of DECAY is never read.
            rotArm.render(ps, source.getBuffer(RenderType.entityTranslucent(DECAY[look])), light, OverlayTexture.NO_OVERLAY);
        } else {
            final ModelPart bone = right ? bones.rightArm : bones.leftArm;
            bone.copyFrom(arm);
            bone.render(ps, source.getBuffer(RenderType.entityCutoutNoCull(SKELETON)), light, OverlayTexture.NO_OVERLAY);
        }
        // The sleeve is drawn from the player's own skin.
        sleeve.visible = true;
        sleeve.render(ps, source.getBuffer(RenderType.entityTranslucent(skin)), light, OverlayTexture.NO_OVERLAY);
        // Cancels so the vanilla arm is not drawn a second time over this one.
        event.setCanceled(true);
    }

    private static final class Layer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
        Layer(final RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) {
            super(parent);
        }

        @Override
        public void render(final com.mojang.blaze3d.vertex.PoseStack ps, final net.minecraft.client.renderer.MultiBufferSource source,
                           final int light, final AbstractClientPlayer player, final float limbSwing, final float limbSwingAmount,
                           final float partial, final float tick, final float yaw, final float pitch) {
            final int look = ReviveClient.look(player);
            // Invisible players get no overlay, and look 0 or 4 gets none either.
            if (look < 1 || look > 3 || player.isInvisible() || bones == null) return;
            final var parent = getParentModel();
            // Gives the overlay the same hurt tint as the base model for this frame.
            final int overlay = LivingEntityRenderer.getOverlayCoords(player, 0f);
            if (look < 3) {
                final PlayerModel<AbstractClientPlayer> rot = player.getSkin().model() == PlayerSkin.Model.SLIM ? rotSlim : rotWide;
                // copyPropertiesTo carries the pose, and visibility is copied part by part so the
                // overlay shows only the parts the base model shows.
                parent.copyPropertiesTo(rot);
                rot.head.visible = parent.head.visible;
                rot.body.visible = parent.body.visible;
                rot.rightArm.visible = parent.rightArm.visible;
                rot.leftArm.visible = parent.leftArm.visible;
                rot.rightLeg.visible = parent.rightLeg.visible;
                rot.leftLeg.visible = parent.leftLeg.visible;
                rot.renderToBuffer(ps, source.getBuffer(RenderType.entityTranslucent(DECAY[look])), light, overlay);
            } else {
                // Bones visibility is not taken from the parent here, because onRenderPre has
                // hidden the parent's parts for look 3 while the skeleton must still be drawn.
                parent.copyPropertiesTo(bones);
                bones.renderToBuffer(ps, source.getBuffer(RenderType.entityCutoutNoCull(SKELETON)), light, overlay);
            }
        }
    }

    /// True for the local player with a fruit who is sprinting (not sneaking, riding or flying), revived
    /// with decay of at least 3, and at a water surface.
    public static boolean onWater(final Player player) {
        // Only the local player counts, and riding a vehicle disables it.
        if (player != Minecraft.getInstance().player || !FruitClient.hasFruit() || player.isPassenger()) return false;
        if (!player.isSprinting() || player.isShiftKeyDown() || player.getAbilities().flying) return false;
        if (!(FruitClient.MINE.revived() && FruitClient.MINE.decay() >= 3)) return false;
        return surface(player) != null;
    }

    /// Top of the water just below the feet, or null when there is no water there or the player is
    /// 0.6 or more below its top.
    private static Double surface(final Player player) {
        final net.minecraft.core.BlockPos below =
            net.minecraft.core.BlockPos.containing(player.getX(), player.getY() - 0.3, player.getZ());
        final net.minecraft.world.level.material.FluidState fluid = player.level().getFluidState(below);
        if (!fluid.is(net.minecraft.tags.FluidTags.WATER)) return null;
        final double surface = below.getY() + fluid.getHeight(player.level(), below);
        // With block 62 and a fluid height of 0.9 the surface is 62.9; a player at 62.4 is above
        // 62.3 and gets 62.9, but one at 62.2 gets null.
        return player.getY() > surface - 0.6 ? surface : null;
    }

    private static void tick(final net.neoforged.neoforge.client.event.ClientTickEvent.Post event) {
        final var mc = Minecraft.getInstance();
        // With no level there is nothing to draw, so the looks from the old world are dropped
        // here.
        if (mc.level == null) {
            LOOKS.clear();
            return;
        }
        final Player player = mc.player;
        if (player != null && onWater(player)) {
            // onWater already found a surface, and this call reads it again for the height,
            // returning early in case it is null.
            final Double surface = surface(player);
            if (surface == null) return;
            final net.minecraft.world.phys.Vec3 v = player.getDeltaMovement();
            // Keep the player on top of the water and stop any downward motion.
            if (player.getY() < surface + 0.02) player.setPos(player.getX(), surface + 0.02, player.getZ());
            player.setDeltaMovement(v.x, Math.max(0, v.y), v.z);
            // Marking the player on ground and resetting fallDistance lets them move as if on land
            // and keeps fall distance from building up while on the water.
            player.setOnGround(true);
            player.fallDistance = 0;
            // A one-in-three chance each tick gives an occasional splash just above the surface at
            // the player's position.
            if (mc.level.random.nextInt(3) == 0) mc.level.addParticle(
                net.minecraft.core.particles.ParticleTypes.SPLASH, player.getX(), surface + 0.05, player.getZ(), 0, 0.1, 0);
        }
    }
}
