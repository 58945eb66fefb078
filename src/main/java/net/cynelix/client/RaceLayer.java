package net.cynelix.client;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.PlayerModelPart;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RenderArmEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.cynelix.profile.MinkSpecies;
import net.cynelix.profile.Race;

/**
 * The race body on the player model: the recoloured skin of fishmen, minks and Lunarians (from
 * RaceClient), a mink's ears, horns and tail in its fur colour and its fur in Sulong, and a
 * Lunarian's back flame while it burns. The flame sprites and colour ramp are shared with the forge
 * fire.
 */
public class RaceLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {

    /** Flame sprites in four quarter-width columns. */
    static final ResourceLocation LUNAR_PUFFS =
            ResourceLocation.fromNamespaceAndPath("onepiece", "textures/entity/lunar_puffs.png");

    /**
     * The flame sprites for shader packs: translucent and emissive like the vanilla type, but
     * writing depth, which the packs need to place translucent geometry.
     */
    static final RenderType LUNAR_FLAME_DEPTH = RenderType.create("onepiece_lunar_flame_depth",
            DefaultVertexFormat.NEW_ENTITY, VertexFormat.Mode.QUADS, 1536, true, true,
            RenderType.CompositeState.builder()
                    .setShaderState(RenderStateShard.RENDERTYPE_ENTITY_TRANSLUCENT_EMISSIVE_SHADER)
                    .setTextureState(new RenderStateShard.TextureStateShard(LUNAR_PUFFS, false, false))
                    .setTransparencyState(RenderStateShard.TRANSLUCENT_TRANSPARENCY)
                    .setCullState(RenderStateShard.NO_CULL)
                    .setOverlayState(RenderStateShard.OVERLAY)
                    .setWriteMaskState(RenderStateShard.COLOR_DEPTH_WRITE)
                    .createCompositeState(false));

    /** The plain white texel; the mink parts take all their colour from the vertex colour. */
    private static final ResourceLocation WHITE =
            ResourceLocation.fromNamespaceAndPath("onepiece", "textures/entity/race_white.png");

    /** Full block and sky light: the flame glows whatever the light around it. */
    private static final int GLOW = 0xF000F0;

    /** Horn and antler colours; these do not follow the fur. */
    private static final int HORN = 0xE6DAC0;
    private static final int ANTLER = 0x7A5A3C;

    /** Flame sprites on a Lunarian's back. */
    private static final int PUFFS = 48;

    /** The fire ramp from a sprite's birth to its end: pale core, gold, orange, deep red. */
    private static final float[] RAMP_AT = {0f, 0.3f, 0.6f, 1f};
    private static final int[] RAMP = {0xFFF2C4, 0xFFB43C, 0xF0641E, 0x8C1E0A};

    public RaceLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) {
        super(parent);
    }

    public static void register(IEventBus modEventBus) {
        modEventBus.addListener(RaceLayer::onAddLayers);
        // Lowest, so a gear or decay arm that replaces the whole arm wins over the recolour.
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, RaceLayer::onRenderArm);
    }

    private static void onAddLayers(EntityRenderersEvent.AddLayers event) {
        for (PlayerSkin.Model type : event.getSkins()) {
            EntityRenderer<?> renderer = event.getSkin(type);
            if (renderer instanceof PlayerRenderer pr) {
                pr.addLayer(new RaceLayer(pr));
            }
        }
    }

    /** A hash of a sprite index and a salt, spread over 0 to 1. */
    static float hash(int i, int salt) {
        int h = i * 0x9E3779B1 + salt * 0x85EBCA6B;
        h ^= h >>> 16;
        h *= 0x7FEB352D;
        h ^= h >>> 15;
        h *= 0x846CA68B;
        h ^= h >>> 16;
        // The top 24 bits give an even spread in [0, 1).
        return (h >>> 8) / 16777216f;
    }

    /** The flame colour (0xRRGGBB) at a point of a sprite's life, 0 at birth and 1 at its end. */
    static int flameColour(float life) {
        float t = Mth.clamp(life, 0f, 1f);
        int k = 0;
        while (k < RAMP_AT.length - 2 && t > RAMP_AT[k + 1]) {
            k++;
        }
        float f = (t - RAMP_AT[k]) / (RAMP_AT[k + 1] - RAMP_AT[k]);
        int a = RAMP[k];
        int b = RAMP[k + 1];
        int r = (int) Mth.lerp(f, a >> 16 & 0xFF, b >> 16 & 0xFF);
        int g = (int) Mth.lerp(f, a >> 8 & 0xFF, b >> 8 & 0xFF);
        int bl = (int) Mth.lerp(f, a & 0xFF, b & 0xFF);
        return r << 16 | g << 8 | bl;
    }

    /** One full-bright flame sprite vertex; the colour is 0xRRGGBB, alpha 0 to 1. */
    static void puffVertex(VertexConsumer vc, PoseStack.Pose pose, float x, float y, float z,
                           float u, float v, int rgb, float alpha) {
        vc.addVertex(pose, x, y, z)
                .setColor(rgb >> 16 & 0xFF, rgb >> 8 & 0xFF, rgb & 0xFF, (int) (Mth.clamp(alpha, 0f, 1f) * 255))
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(GLOW)
                .setNormal(pose, 0f, 1f, 0f);
    }

    @Override
    public void render(PoseStack poseStack, MultiBufferSource buffers, int packedLight, AbstractClientPlayer entity,
                       float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks,
                       float netHeadYaw, float headPitch) {
        if (entity.isInvisible()) return;
        Race race = RaceClient.race(entity.getId());
        if (race == null) return;
        PlayerModel<AbstractClientPlayer> model = getParentModel();
        int overlay = LivingEntityRenderer.getOverlayCoords(entity, 0f);

        // The recoloured skin over the player's own: the same parts in the same pose give the same
        // depth, so the copy covers the original exactly. Hidden parts stay hidden.
        PlayerSkin own = entity.getSkin();
        PlayerSkin skin = RaceClient.skin(entity.getId(), own);
        if (!skin.texture().equals(own.texture())) {
            model.renderToBuffer(poseStack, buffers.getBuffer(model.renderType(skin.texture())),
                    packedLight, overlay);
        }

        if (race == Race.MINK) {
            RaceClient.MinkLook look = RaceClient.look(entity.getId());
            int fur = RaceClient.furColour(entity.getId(), own.texture());
            mink(look.species(), fur, model, poseStack,
                    buffers.getBuffer(RenderType.entityCutoutNoCull(WHITE)), packedLight, overlay);
            if (RaceClient.sulong(entity.getId())) {
                sulongFur(model, poseStack, buffers, ageInTicks, limbSwingAmount, overlay);
            }
        }
        if (race == Race.LUNARIAN && RaceClient.lunarFlame(entity.getId()) && model.body.visible) {
            poseStack.pushPose();
            model.body.translateAndRotate(poseStack);
            flame(poseStack, buffers.getBuffer(Shaders.active()
                    ? LUNAR_FLAME_DEPTH
                    : RenderType.entityTranslucentEmissive(LUNAR_PUFFS)), ageInTicks, entity.getId());
            poseStack.popPose();
        }
    }

    /** The species' ears and horns on the head and its tail on the body. */
    private static void mink(MinkSpecies species, int fur, PlayerModel<AbstractClientPlayer> model,
                             PoseStack ps, VertexConsumer vc, int light, int overlay) {
        MeitoModels.Builder b = new MeitoModels.Builder(ps, vc, light, overlay, 0);
        if (model.head.visible) {
            ps.pushPose();
            model.head.translateAndRotate(ps);
            for (int side = -1; side <= 1; side += 2) {
                ears(ps, b, species.ears, side, fur);
                horns(ps, b, species.horns, side);
            }
            if (species.horns == MinkSpecies.Horns.MANE) {
                // A ruff around the back and sides of the head, the face left bare.
                b.box(-5.5f, -9.5f, -2f, 5.5f, 0.5f, 5f, shade(fur, 0.7f));
            }
            ps.popPose();
        }
        if (model.body.visible) {
            ps.pushPose();
            model.body.translateAndRotate(ps);
            tail(b, species.tail, fur);
            ps.popPose();
        }
    }

    /**
     * The Sulong fur: a sheet over the head, one over the body, and the mane from the head down the
     * back, which follows both. It streams back as the mink runs; drawn only when all three meshes
     * loaded.
     */
    private static void sulongFur(PlayerModel<AbstractClientPlayer> model, PoseStack ps, MultiBufferSource buffers,
                                  float ageInTicks, float wind, int overlay) {
        HairMesh head = HairMesh.get("sulong_head");
        HairMesh body = HairMesh.get("sulong_body");
        HairMesh mane = HairMesh.get("sulong_mane");
        if (head == null || body == null || mane == null) return;
        VertexConsumer vc = buffers.getBuffer(RenderType.entityCutoutNoCull(WHITE));
        ps.pushPose();
        model.head.translateAndRotate(ps);
        PoseStack.Pose headPose = ps.last().copy();
        ps.popPose();
        if (model.head.visible) head.render(headPose, vc, ageInTicks, wind, overlay);
        if (model.body.visible) {
            ps.pushPose();
            model.body.translateAndRotate(ps);
            body.render(ps.last(), vc, ageInTicks, wind, overlay);
            mane.renderAttached(headPose.pose(), headPose.normal(), ps.last(), vc, ageInTicks, wind, overlay);
            ps.popPose();
        }
    }

    /**
     * One ear. Head space is in pixels with y pointing down: the crown is at y -8 and the sides
     * at x ±4. The angle leans the ear out from upright, past 90 degrees it hangs.
     */
    private static void ears(PoseStack ps, MeitoModels.Builder b, MinkSpecies.Ears ears, int side, int fur) {
        int inner = shade(fur, 0.8f);
        switch (ears) {
            case POINTED -> spike(ps, b, side * 3f, -8f, 0f, side * 12f, 0f, 2.5f, 1f, 3f, 0.2f, fur);
            case BIG_POINTED -> spike(ps, b, side * 3f, -8f, 0f, side * 16f, 0f, 3.5f, 1f, 4.5f, 0.15f, fur);
            case TALL -> spike(ps, b, side * 2.5f, -8f, 0f, side * 8f, 0f, 2f, 1f, 5f, 0.45f, fur);
            case ROUND -> spike(ps, b, side * 3f, -8f, 0f, side * 10f, 0f, 2.5f, 1f, 2f, 0.75f, fur);
            case LONG -> spike(ps, b, side * 2f, -8f, 0.5f, side * 6f, -10f, 2f, 1f, 8f, 0.6f, fur);
            case FLOPPY -> spike(ps, b, side * 4f, -7f, 0f, side * 165f, 0f, 2.5f, 1f, 5f, 0.8f, inner);
            case SIDE -> spike(ps, b, side * 4f, -5.5f, 0f, side * 80f, 0f, 1.8f, 1f, 3f, 0.5f, fur);
            case SIDE_ROUND -> spike(ps, b, side * 4f, -4.5f, 0f, side * 90f, 0f, 2.5f, 1.5f, 1f, 0.9f, inner);
        }
    }

    /** One horn; the mane is drawn once by the caller. */
    private static void horns(PoseStack ps, MeitoModels.Builder b, MinkSpecies.Horns horns, int side) {
        float s = side;
        switch (horns) {
            case NONE, MANE -> { }
            case BULL -> WeaponModels.rod(b, new float[][] {{s * 3.5f, -7f, -1f}, {s * 6f, -8f, -1f},
                    {s * 7.5f, -10.5f, -1.5f}}, 0.8f, HORN);
            case SHORT -> spike(ps, b, s * 3f, -8f, -1f, s * 30f, 0f, 1.2f, 1.2f, 2f, 0.4f, HORN);
            case GOAT -> spike(ps, b, s * 2f, -8f, -1f, s * 10f, -35f, 1.4f, 1.4f, 4.5f, 0.2f, HORN);
            case RAM -> WeaponModels.rod(b, new float[][] {{s * 3f, -7.5f, 0f}, {s * 4.5f, -9f, 1.5f},
                    {s * 6f, -8.5f, 3f}, {s * 7f, -6.5f, 3f}, {s * 6.5f, -4.5f, 1.5f}, {s * 5.5f, -4f, 0f},
                    {s * 5.5f, -5f, -1f}}, 1f, HORN);
            case ANTLERS -> {
                WeaponModels.rod(b, new float[][] {{s * 2.5f, -8f, 0f}, {s * 4f, -11f, 0.5f},
                        {s * 5.5f, -14f, 1f}}, 0.5f, ANTLER);
                WeaponModels.rod(b, new float[][] {{s * 4f, -11f, 0.5f}, {s * 6.5f, -12f, -0.5f}}, 0.4f, ANTLER);
                WeaponModels.rod(b, new float[][] {{s * 3.2f, -9.5f, 0.2f}, {s * 2f, -11.5f, -1f}}, 0.4f, ANTLER);
            }
        }
    }

    /** The tail from the small of the back. Body space is in pixels: the back at z 2, the waist at y 12. */
    private static void tail(MeitoModels.Builder b, MinkSpecies.Tail tail, int fur) {
        switch (tail) {
            case LONG -> WeaponModels.rod(b, new float[][] {{0f, 11f, 2f}, {0f, 12f, 5f}, {0f, 10f, 8f},
                    {0f, 6f, 10f}}, 0.8f, fur);
            case CURL -> WeaponModels.rod(b, new float[][] {{0f, 11f, 2f}, {0f, 12f, 5f}, {0f, 10f, 8f},
                    {0f, 7f, 8f}, {0f, 6f, 6f}, {0f, 7f, 5f}}, 0.6f, fur);
            case BUSHY -> WeaponModels.rod(b, new float[][] {{0f, 10.5f, 2f}, {0f, 12f, 5f}, {0f, 13f, 8f}},
                    1.6f, fur);
            case SQUIRREL -> WeaponModels.rod(b, new float[][] {{0f, 11f, 2f}, {0f, 11f, 5f}, {0f, 7f, 7f},
                    {0f, 2f, 6f}, {0f, 0f, 4f}}, 1.8f, fur);
            case STUB -> b.box(-1f, 9.5f, 2f, 1f, 11.5f, 3.5f, fur);
            case PUFF -> b.box(-1.2f, 9.5f, 2f, 1.2f, 11.9f, 4.2f, shade(fur, 1.1f));
            case TUFT -> {
                WeaponModels.rod(b, new float[][] {{0f, 11f, 2f}, {0f, 13f, 5f}, {0f, 16f, 6f}}, 0.4f, fur);
                b.box(-0.8f, 16f, 5.2f, 0.8f, 18f, 6.8f, shade(fur, 0.6f));
            }
            case NONE -> { }
        }
    }

    /**
     * A tapered block standing on (x, y, z): w wide and d deep at the base, narrowing to tip times
     * that over its height h. It leans zRot degrees outward and xRot degrees forward.
     */
    private static void spike(PoseStack ps, MeitoModels.Builder b, float x, float y, float z, float zRot,
                              float xRot, float w, float d, float h, float tip, int c) {
        ps.pushPose();
        ps.translate(x / 16f, y / 16f, z / 16f);
        ps.mulPose(com.mojang.math.Axis.ZP.rotationDegrees(zRot));
        ps.mulPose(com.mojang.math.Axis.XP.rotationDegrees(xRot));
        float[][] base = rect(w / 2f, d / 2f);
        float[][] top = rect(w * tip / 2f, d * tip / 2f);
        // Up is -y in model space.
        b.loft(0f, base, -h, top, new int[] {c, c, c, c});
        b.cap(-h, top, c, true);
        ps.popPose();
    }

    private static float[][] rect(float hx, float hz) {
        return new float[][] {{-hx, -hz}, {hx, -hz}, {hx, hz}, {-hx, hz}};
    }

    /** A colour darkened (below 1) or lightened (above 1), each channel kept in range. */
    private static int shade(int rgb, float k) {
        int r = Math.min(255, (int) ((rgb >> 16 & 0xFF) * k));
        int g = Math.min(255, (int) ((rgb >> 8 & 0xFF) * k));
        int bl = Math.min(255, (int) ((rgb & 0xFF) * k));
        return r << 16 | g << 8 | bl;
    }

    /**
     * The back flame in body space (block units, y down): sprites rise from between the shoulder
     * blades, drift backwards and fade, each on its own loop as in the forge fire.
     */
    private static void flame(PoseStack ps, VertexConsumer vc, float t, int salt) {
        PoseStack.Pose p = ps.last();
        for (int i = 0; i < PUFFS; i++) {
            float speed = 0.03f + hash(i, 1) * 0.025f;
            float life = (t * speed + hash(i + salt, 0)) % 1f;
            float alpha = Math.min(1f, life / 0.12f) * Math.min(1f, (1f - life) / 0.35f) * 0.8f;
            if (alpha <= 0.02f) {
                continue;
            }
            float x = (hash(i, 2) - 0.5f) * 6f / 16f;
            float y = (1.5f + hash(i, 3) * 5f) / 16f - life * (0.45f + 0.35f * hash(i, 4));
            float z = (2.5f + life * 3.5f) / 16f;
            float size = (0.06f + 0.12f * Mth.sin((float) Math.PI * Math.min(1f, 0.15f + life * 0.95f)))
                    * (0.8f + 0.4f * hash(i, 5));
            int c = flameColour(life);
            float u0 = (i % 4) * 0.25f;
            float u1 = u0 + 0.25f;
            float w = size * 0.7f;
            // Anchored a little below the centre; v is 1 at the bottom, which is +y here.
            float bot = size * 0.35f;
            float top = -size * 0.65f;
            // Two crossed sheets, each wound both ways so they show from every side.
            for (int sheet = 0; sheet < 2; sheet++) {
                float dx = sheet == 0 ? w : 0f;
                float dz = sheet == 0 ? 0f : w;
                puffVertex(vc, p, x - dx, y + bot, z - dz, u0, 1f, c, alpha);
                puffVertex(vc, p, x + dx, y + bot, z + dz, u1, 1f, c, alpha);
                puffVertex(vc, p, x + dx, y + top, z + dz, u1, 0f, c, alpha);
                puffVertex(vc, p, x - dx, y + top, z - dz, u0, 0f, c, alpha);
                puffVertex(vc, p, x - dx, y + top, z - dz, u0, 0f, c, alpha);
                puffVertex(vc, p, x + dx, y + top, z + dz, u1, 0f, c, alpha);
                puffVertex(vc, p, x + dx, y + bot, z + dz, u1, 1f, c, alpha);
                puffVertex(vc, p, x - dx, y + bot, z - dz, u0, 1f, c, alpha);
            }
        }
    }

    /** The first-person arm and sleeve in the recoloured skin. */
    private static void onRenderArm(RenderArmEvent event) {
        AbstractClientPlayer player = event.getPlayer();
        PlayerSkin own = player.getSkin();
        PlayerSkin skin = RaceClient.skin(player.getId(), own);
        if (skin.texture().equals(own.texture())) return;
        if (!(Minecraft.getInstance()
                .getEntityRenderDispatcher().getRenderer(player) instanceof PlayerRenderer pr)) return;
        PlayerModel<AbstractClientPlayer> model = pr.getModel();
        // The plain first-person pose, as the game sets it for the arm.
        model.attackTime = 0.0f;
        model.crouching = false;
        model.swimAmount = 0.0f;
        model.setupAnim(player, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f);
        boolean right = event.getArm() == HumanoidArm.RIGHT;
        ModelPart arm = right ? model.rightArm : model.leftArm;
        ModelPart sleeve = right ? model.rightSleeve : model.leftSleeve;
        arm.xRot = 0.0f;
        arm.visible = true;
        arm.render(event.getPoseStack(), event.getMultiBufferSource().getBuffer(RenderType.entitySolid(skin.texture())),
                event.getPackedLight(), OverlayTexture.NO_OVERLAY);
        sleeve.xRot = 0.0f;
        sleeve.visible = player.isModelPartShown(right ? PlayerModelPart.RIGHT_SLEEVE : PlayerModelPart.LEFT_SLEEVE);
        sleeve.render(event.getPoseStack(),
                event.getMultiBufferSource().getBuffer(RenderType.entityTranslucent(skin.texture())),
                event.getPackedLight(), OverlayTexture.NO_OVERLAY);
        // The recoloured arm stands in for the plain one.
        event.setCanceled(true);
    }
}
