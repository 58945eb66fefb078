package net.cynelix.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.cynelix.fruit.Ability;

/**
 * The Gum-Gum gear forms on the player model: Gear Second flushes the skin red, Gear Fourth
 * swells the torso and arms (the arms hardened dark), Gear Fifth washes the body white. Gear
 * Third changes only the stretched limbs, which FruitClient draws.
 */
public class GearLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {

    /** The plain white texel; all of Gear Fifth's colour comes from the vertex tint. */
    private static final ResourceLocation WHITE =
            ResourceLocation.fromNamespaceAndPath("onepiece", "textures/entity/race_white.png");

    private static final ModelLayerLocation SKIN_WIDE =
            new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("onepiece", "gear"), "wide");
    private static final ModelLayerLocation SKIN_SLIM =
            new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("onepiece", "gear"), "slim");
    private static final ModelLayerLocation BULK_WIDE =
            new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("onepiece", "gear_bulk"), "wide");
    private static final ModelLayerLocation BULK_SLIM =
            new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("onepiece", "gear_bulk"), "slim");

    /** Just past the skin, so the flush and the white sit on it without z-fighting. */
    private static final float SKIN = 0.05F;
    /** Gear Fourth's swelling, in model pixels on every side. */
    private static final float BULK = 1.6F;

    /** The hardened arms of Gear Fourth: dark, with a little of the skin's red left. */
    private static final int HARDENED = 0xFF3A2C34;

    private final PlayerModel<AbstractClientPlayer> skin;
    private final PlayerModel<AbstractClientPlayer> bulk;

    public GearLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent,
                     PlayerModel<AbstractClientPlayer> skin, PlayerModel<AbstractClientPlayer> bulk) {
        super(parent);
        this.skin = skin;
        this.bulk = bulk;
    }

    public static void register(IEventBus modEventBus) {
        modEventBus.addListener(GearLayer::onLayers);
        modEventBus.addListener(GearLayer::onAddLayers);
    }

    /** Both shells use the standard 64x64 player texture layout. */
    private static void onLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        event.registerLayerDefinition(SKIN_WIDE,
                () -> LayerDefinition.create(PlayerModel.createMesh(new CubeDeformation(SKIN), false), 64, 64));
        event.registerLayerDefinition(SKIN_SLIM,
                () -> LayerDefinition.create(PlayerModel.createMesh(new CubeDeformation(SKIN), true), 64, 64));
        event.registerLayerDefinition(BULK_WIDE,
                () -> LayerDefinition.create(PlayerModel.createMesh(new CubeDeformation(BULK), false), 64, 64));
        event.registerLayerDefinition(BULK_SLIM,
                () -> LayerDefinition.create(PlayerModel.createMesh(new CubeDeformation(BULK), true), 64, 64));
    }

    private static void onAddLayers(EntityRenderersEvent.AddLayers event) {
        for (PlayerSkin.Model type : event.getSkins()) {
            EntityRenderer<?> renderer = event.getSkin(type);
            if (renderer instanceof PlayerRenderer pr) {
                // Each skin type gets shells whose arm width matches its renderer.
                boolean slim = type == PlayerSkin.Model.SLIM;
                pr.addLayer(new GearLayer(pr,
                        new PlayerModel<>(event.getEntityModels().bakeLayer(slim ? SKIN_SLIM : SKIN_WIDE), slim),
                        new PlayerModel<>(event.getEntityModels().bakeLayer(slim ? BULK_SLIM : BULK_WIDE), slim)));
            }
        }
    }

    @Override
    public void render(PoseStack poseStack, MultiBufferSource buffers, int packedLight, AbstractClientPlayer entity,
                       float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks,
                       float netHeadYaw, float headPitch) {
        Ability gear = FruitClient.gear(entity);
        if (gear == null || entity.isInvisible()) return;
        switch (gear) {
            case GEAR_SECOND -> {
                // The flush breathes: alpha swings between 64 and 128 with a period of about 31 ticks.
                int alpha = (int) (96 + 32 * Math.sin(ageInTicks * 0.2));
                draw(skin, poseStack, buffers.getBuffer(RenderType.entityTranslucent(entity.getSkin().texture())),
                        packedLight, alpha << 24 | 0xFF5A4A, true, true);
            }
            case GEAR_FOURTH -> {
                // The torso in the player's own skin, then the hardened arms over it.
                VertexConsumer vc = buffers.getBuffer(RenderType.entityCutoutNoCull(entity.getSkin().texture()));
                draw(bulk, poseStack, vc, packedLight, -1, true, false);
                draw(bulk, poseStack, vc, packedLight, HARDENED, false, true);
            }
            case GEAR_FIFTH -> {
                // A soft white wash over everything; 0xB0 leaves a trace of the skin showing through.
                draw(skin, poseStack, buffers.getBuffer(RenderType.entityTranslucent(WHITE)),
                        packedLight, 0xB0F4F4F8, true, true);
            }
            default -> { }
        }
    }

    /**
     * Draws a shell posed like the player. {@code torso} picks head, body and legs, {@code arms}
     * the arms; parts the player model hides (by another layer or the first-person view) stay
     * hidden here too. The colour is packed ARGB.
     */
    private void draw(PlayerModel<AbstractClientPlayer> shell, PoseStack poseStack,
                      VertexConsumer vc, int light, int colour,
                      boolean torso, boolean arms) {
        PlayerModel<AbstractClientPlayer> parent = getParentModel();
        parent.copyPropertiesTo(shell);
        shell.setAllVisible(false);
        // Only the inner cubes: the outer skin layer would double the swelling.
        shell.head.visible = torso && parent.head.visible;
        shell.body.visible = torso && parent.body.visible;
        shell.rightLeg.visible = torso && parent.rightLeg.visible;
        shell.leftLeg.visible = torso && parent.leftLeg.visible;
        shell.rightArm.visible = arms && parent.rightArm.visible;
        shell.leftArm.visible = arms && parent.leftArm.visible;
        shell.renderToBuffer(poseStack, vc, light, OverlayTexture.NO_OVERLAY, colour);
    }
}
