package net.cynelix.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.HumanoidArm;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RenderArmEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.cynelix.haki.HakiRules;

/**
 * The Armament Haki coat: inflated boxes that follow the player's model parts, unlocked piece by
 * piece as the Armament level rises.
 */
public class ArmamentLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {

    private static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("onepiece", "textures/entity/armament_coat.png");

    private static final ModelLayerLocation WIDE = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("onepiece", "armament_coat"), "main");
    private static final ModelLayerLocation SLIM = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("onepiece", "armament_coat_slim"), "main");

    /** How far the coat stands out from the limbs and body, sideways and at the part's open ends. */
    private static final float COAT = 0.35F;
    /** The head pieces stand further out than the rest. */
    private static final float HEAD_COAT = 0.6F;

    private enum Part { HEAD, BODY, RIGHT_ARM, LEFT_ARM, RIGHT_LEG, LEFT_LEG }

    /**
     * One coat piece. {@code from}/{@code to} are vertical bounds in the space of the part the piece
     * belongs to; {@code level} is the Armament level that unlocks it.
     */
    private record Piece(String name, Part part, float from, float to, int level) {}

    /**
     * Each piece's list position is also its index into every layer's parts list, and its name is
     * its child name in the mesh, so reordering is safe but names must stay unique. Levels run
     * from 1 to 10; a player at level 5 wears both arms, chest, belly and shins.
     */
    private static final List<Piece> PIECES = List.of(
            new Piece("right_forearm", Part.RIGHT_ARM, 4, 10, 1),
            new Piece("left_forearm", Part.LEFT_ARM, 4, 10, 1),
            new Piece("right_upper_arm", Part.RIGHT_ARM, -2, 4, 2),
            new Piece("left_upper_arm", Part.LEFT_ARM, -2, 4, 2),
            new Piece("chest", Part.BODY, 0, 5, 3),
            new Piece("belly", Part.BODY, 5, 12, 4),
            new Piece("right_shin", Part.RIGHT_LEG, 6, 12, 5),
            new Piece("left_shin", Part.LEFT_LEG, 6, 12, 5),
            new Piece("right_thigh", Part.RIGHT_LEG, 0, 6, 6),
            new Piece("left_thigh", Part.LEFT_LEG, 0, 6, 6),
            new Piece("jaw", Part.HEAD, -2, 0, 7),
            new Piece("face", Part.HEAD, -5, -2, 8),
            new Piece("brow", Part.HEAD, -7, -5, 9),
            new Piece("crown", Part.HEAD, -8, -7, 10));

    /**
     * Set when layers are added, one per skin model, and left null until then; the first-person
     * arm pass reads them to find the baked parts.
     */
    private static ArmamentLayer wideLayer;
    private static ArmamentLayer slimLayer;

    /** One live ModelPart per piece, in {@link #PIECES} order. */
    private final List<ModelPart> parts = new ArrayList<>();

    /** True while {@link #onRenderArm} redraws the hands, so its own {@code renderHand} call is not recaught. */
    private static boolean drawingArm;

    public ArmamentLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent, ModelPart coat) {
        super(parent);
        // Works because coatLayer builds one child per piece under the same name, so every lookup
        // finds its box.
        for (Piece piece : PIECES) parts.add(coat.getChild(piece.name()));
    }

    /** The coat mesh, with arm boxes sized for the slim or wide player model. */
    private static LayerDefinition coatLayer(boolean slim) {
        MeshDefinition mesh = new MeshDefinition();
        for (Piece piece : PIECES) {
            // These defaults are the 4x12x4 body and leg box; each case below overrides only what
            // differs.
            float x, z = -2, w = 4, d = 4, top = 0, bottom = 12;
            PartPose pivot;
            switch (piece.part) {
                case HEAD -> {
                    x = -4; z = -4; w = 8; d = 8; top = -8; bottom = 0;
                    pivot = PartPose.ZERO;
                }
                case BODY -> {
                    x = -4; w = 8;
                    pivot = PartPose.ZERO;
                }
                case RIGHT_ARM -> {
                    // A slim arm is 3 wide, so the right arm box spans -2 to 1 instead of -3 to 1,
                    // and its pivot sits half a unit lower.
                    x = slim ? -2 : -3; w = slim ? 3 : 4; top = -2; bottom = 10;
                    pivot = PartPose.offset(-5, slim ? 2.5F : 2, 0);
                }
                case LEFT_ARM -> {
                    x = -1; w = slim ? 3 : 4; top = -2; bottom = 10;
                    pivot = PartPose.offset(5, slim ? 2.5F : 2, 0);
                }
                case RIGHT_LEG -> {
                    x = -2;
                    pivot = PartPose.offset(-1.9F, 12, 0);
                }
                default -> {
                    x = -2;
                    pivot = PartPose.offset(1.9F, 12, 0);
                }
            }
            // Ends that reach the edge of the part are stretched too, so the coat closes over them.
            float inflate = piece.part == Part.HEAD ? HEAD_COAT : COAT;
            // Only ends on the part's outer edge grow, so inner seams stay unstretched. For
            // example, chest 0..5 on a body spanning 0..12 becomes -0.35..5, belly 5..12 becomes
            // 5..12.35, and crown -8..-7 on the head becomes -8.6..-7.
            float from = piece.from <= top ? piece.from - inflate : piece.from;
            float to = piece.to >= bottom ? piece.to + inflate : piece.to;
            mesh.getRoot().addOrReplaceChild(piece.name,
                    CubeListBuilder.create().texOffs(0, 0)
                            .addBox(x, from, z, w, to - from, d, new CubeDeformation(inflate, 0, inflate)),
                    pivot);
        }
        // Every piece samples the same corner of the 64x64 coat texture.
        return LayerDefinition.create(mesh, 64, 64);
    }

    public static void register(IEventBus modEventBus) {
        modEventBus.addListener((EntityRenderersEvent.RegisterLayerDefinitions event) -> {
            event.registerLayerDefinition(WIDE, () -> coatLayer(false));
            event.registerLayerDefinition(SLIM, () -> coatLayer(true));
        });
        modEventBus.addListener(ArmamentLayer::addLayers);
        NeoForge.EVENT_BUS.addListener(ArmamentLayer::onRenderArm);
        ArmamentItemLayer.register();
    }

    private static void addLayers(EntityRenderersEvent.AddLayers event) {
        EntityModelSet models = event.getEntityModels();
        for (PlayerSkin.Model skin : event.getSkins()) {
            // Skins whose renderer is not a PlayerRenderer get no coat and are not remembered for
            // the arm pass.
            if (!(event.getSkin(skin) instanceof PlayerRenderer renderer)) continue;
            boolean slim = skin == PlayerSkin.Model.SLIM;
            ArmamentLayer layer = new ArmamentLayer(renderer,
                    models.bakeLayer(slim ? SLIM : WIDE));
            renderer.addLayer(layer);
            renderer.addLayer(new ArmamentItemLayer(renderer, event.getContext().getItemInHandRenderer()));
            if (slim) slimLayer = layer; else wideLayer = layer;
        }
    }

    /** The vanilla part a coat piece moves with on the animated player model. */
    private static ModelPart source(PlayerModel<?> model, Part part) {
        return switch (part) {
            case HEAD -> model.head;
            case BODY -> model.body;
            case RIGHT_ARM -> model.rightArm;
            case LEFT_ARM -> model.leftArm;
            case RIGHT_LEG -> model.rightLeg;
            case LEFT_LEG -> model.leftLeg;
        };
    }

    @Override
    public void render(PoseStack poseStack, MultiBufferSource buffer, int light, AbstractClientPlayer player,
                       float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks,
                       float netHeadYaw, float headPitch) {
        int level = HakiClient.armamentLevel(player);
        // Invisible players show no coat.
        if (level <= 0 || player.isInvisible()) return;

        PlayerModel<AbstractClientPlayer> model = getParentModel();
        // Body and head are drawn in separate passes because their opacities come from different
        // rules.
        drawPieces(poseStack, buffer, light, model, level, /*head*/ false, HakiRules.bodyOpacity());
        drawPieces(poseStack, buffer, light, model, level, /*head*/ true, HakiRules.headOpacity());
    }

    /**
     * Draws the unlocked pieces of either the head or the rest of the body, posed from the model's
     * vanilla parts. {@code head} selects the pieces, {@code opacity} their alpha; near-full opacity
     * draws as cutout instead of translucent.
     */
    private void drawPieces(PoseStack poseStack, MultiBufferSource buffer, int light,
                            PlayerModel<?> model, int level, boolean head, float opacity) {
        // Skipped at or below 1% opacity so no buffer is requested for nothing.
        if (opacity <= 0.01F) return; // fully see-through reads as invisible rather than ghosting
        boolean solid = opacity >= 0.99F;
        VertexConsumer vc = buffer.getBuffer(solid
                ? RenderType.entityCutoutNoCull(TEXTURE)
                : RenderType.entityTranslucent(TEXTURE));
        // Opacity becomes the alpha byte over white, since the shift binds tighter than the OR;
        // 0.5 gives 128, so 0x80FFFFFF.
        int colour = Math.round(opacity * 255) << 24 | 0x00FFFFFF;
        // Match the vanilla part each piece hugs.
        for (int i = 0; i < PIECES.size(); i++) {
            Piece piece = PIECES.get(i);
            // Skips pieces above the player's level and pieces that belong to the other pass.
            if (piece.level > level || (piece.part == Part.HEAD) != head) continue;
            ModelPart part = parts.get(i);
            // A hidden vanilla part hides its coat pieces too.
            if (!source(model, piece.part).visible) continue;
            part.copyFrom(source(model, piece.part)); // tracks the vanilla body motion exactly
            part.render(poseStack, vc, light, OverlayTexture.NO_OVERLAY, colour);
        }
    }

    /**
     * Adds the coat to the first-person arm. When the coat is see-through, the vanilla hand is drawn
     * and flushed first, so the coat blends over it instead of replacing it.
     */
    private static void onRenderArm(RenderArmEvent event) {
        // Ignores the event fired by the renderHand call made below.
        if (drawingArm) return;
        AbstractClientPlayer player = event.getPlayer();
        int level = HakiClient.armamentLevel(player);
        if (level <= 0) return;

        // Uses the layer built for the player's skin model, so arm widths match the first-person
        // arm.
        ArmamentLayer layer = player.getSkin().model() == PlayerSkin.Model.SLIM ? slimLayer : wideLayer;
        if (layer == null || !(Minecraft.getInstance().getEntityRenderDispatcher().getRenderer(player)
                instanceof PlayerRenderer renderer)) return;

        float opacity = HakiRules.bodyOpacity();
        // The arm uses the body opacity, because the head is never drawn in first person.
        if (opacity <= 0.01F) return; // fully see-through reads as hidden
        boolean solid = opacity >= 0.99F;

        PlayerModel<AbstractClientPlayer> model = renderer.getModel();
        boolean right = event.getArm() == HumanoidArm.RIGHT;

        if (!solid) {
            // Draw the vanilla hand ourselves and flush it, so the translucent coat goes on top of it.
            event.setCanceled(true);
            drawingArm = true;
            // The finally block clears the guard even if drawing the hand throws, so later arm
            // events are not skipped.
            try {
                if (right) renderer.renderRightHand(event.getPoseStack(), event.getMultiBufferSource(), event.getPackedLight(), player);
                else renderer.renderLeftHand(event.getPoseStack(), event.getMultiBufferSource(), event.getPackedLight(), player);
            } finally { drawingArm = false; }
            // Flushing only happens when the source is a BufferSource; with any other source the
            // hand is not flushed first.
            if (event.getMultiBufferSource() instanceof MultiBufferSource.BufferSource buffers) buffers.endBatch();
        }

        // Pose the shared model as a player standing still, so the coat lines up with the first-person arm.
        model.attackTime = 0.0F;
        model.crouching = false;
        model.swimAmount = 0.0F;
        model.setupAnim(player, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F);
        Part which = right ? Part.RIGHT_ARM : Part.LEFT_ARM;
        ModelPart arm = source(model, which);
        // Hold the arm straight, as the vanilla hand pass does.
        arm.xRot = 0.0F;

        VertexConsumer vc = event.getMultiBufferSource().getBuffer(solid
                ? RenderType.entityCutoutNoCull(TEXTURE)
                : RenderType.entityTranslucent(TEXTURE));
        int colour = Math.round(opacity * 255) << 24 | 0x00FFFFFF;
        // Only pieces of the drawn arm are posed, and all of them copy the same arm part.
        for (int i = 0; i < PIECES.size(); i++) {
            Piece piece = PIECES.get(i);
            if (piece.part != which || piece.level > level) continue;
            ModelPart part = layer.parts.get(i);
            part.copyFrom(arm);
            part.render(event.getPoseStack(), vc, event.getPackedLight(), OverlayTexture.NO_OVERLAY, colour);
        }
    }

}
