/*
 * Gives a player wearing the Amaru gear a glowing replacement body inside a swollen, swirling
 * shell, both in third person and for the first-person arm. At mod setup, onLayers registers two
 * inflated shell meshes and two plain body meshes. onAddLayers then bakes the body models into
 * shared static fields and attaches one layer, with its own shell, to each player renderer. Each
 * frame, onRenderPre hides the live model, render draws the body and shell over the parent's pose,
 * and onRenderPost turns the six main parts back on. onRenderArm replaces the vanilla first-person
 * arm with the body model's arm and cancels the event.
 */
package net.cynelix.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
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
import net.minecraft.world.entity.HumanoidArm;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RenderArmEvent;
import net.neoforged.neoforge.client.event.RenderPlayerEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.cynelix.fruit.Ability;

/**
 * Renders the Amaru gear: the player's model is hidden and replaced by an
 * emissive body texture (four cycling frames), wrapped in a swollen shell
 * drawn with an energy swirl.
 */
public class AmaruLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {

    /**
     * Texture scrolled across the shell by the energy swirl render type.
     */
    private static final ResourceLocation SWIRL =
            ResourceLocation.withDefaultNamespace("textures/entity/creeper/creeper_armor.png");
    /**
     * Animation frames for the body; their count is the modulus used in body().
     */
    private static final ResourceLocation[] BODY = new ResourceLocation[4];
    static {
        for (int i = 0; i < BODY.length; i++) {
            BODY[i] = ResourceLocation.fromNamespaceAndPath("onepiece",
                    "textures/entity/amaru_body_" + i + ".png");
        }
    }

    /**
     * Shell meshes, one per skin type, inflated so they enclose the body.
     */
    private static final ModelLayerLocation WIDE =
            new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("onepiece", "amaru"), "wide");
    private static final ModelLayerLocation SLIM =
            new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("onepiece", "amaru"), "slim");
    /**
     * Unscaled meshes for the replacement body, matching the wide and slim arm widths.
     */
    private static final ModelLayerLocation BODY_WIDE =
            new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("onepiece", "amaru_body"), "wide");
    private static final ModelLayerLocation BODY_SLIM =
            new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("onepiece", "amaru_body"), "slim");

    /**
     * Packed light passed in place of the incoming light, so the body, shell and arm are drawn at
     * one fixed brightness whatever the surroundings.
     */
    private static final int GLOW = 0xF000F0;

    /** The shell: cubes swollen past the body, wearing only the swirl. */
    private final PlayerModel<AbstractClientPlayer> shell;
    /**
     * Shared by every layer instance and by onRenderArm; they stay null until onAddLayers runs,
     * and both users check for that.
     */
    private static PlayerModel<AbstractClientPlayer> bodyWide;
    private static PlayerModel<AbstractClientPlayer> bodySlim;

    public AmaruLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent,
                      PlayerModel<AbstractClientPlayer> shell) {
        super(parent);
        this.shell = inner(shell);
    }

    /**
     * Hides the second-layer parts and returns the same model so it can wrap a constructor call;
     * the six main cubes stay as they are.
     */
    private static PlayerModel<AbstractClientPlayer> inner(PlayerModel<AbstractClientPlayer> m) {
        m.hat.visible = false;
        m.jacket.visible = false;
        m.leftSleeve.visible = false;
        m.rightSleeve.visible = false;
        m.leftPants.visible = false;
        m.rightPants.visible = false;
        return m;
    }

    /**
     * Mesh and layer setup go on the mod bus; the per-frame hooks go on the game bus, with the
     * pre-render and arm hooks at LOW priority.
     */
    public static void register(IEventBus modEventBus) {
        modEventBus.addListener(AmaruLayer::onLayers);
        modEventBus.addListener(AmaruLayer::onAddLayers);
        NeoForge.EVENT_BUS.addListener(EventPriority.LOW, AmaruLayer::onRenderPre);
        NeoForge.EVENT_BUS.addListener(AmaruLayer::onRenderPost);
        NeoForge.EVENT_BUS.addListener(EventPriority.LOW, AmaruLayer::onRenderArm);
    }

    private static void onLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        // CubeDeformation 0.6 grows every cube outward, and the 64x64 size matches the player skin
        // layout.
        event.registerLayerDefinition(WIDE,
                () -> LayerDefinition.create(PlayerModel.createMesh(new CubeDeformation(0.6f), false), 64, 64));
        event.registerLayerDefinition(SLIM,
                () -> LayerDefinition.create(PlayerModel.createMesh(new CubeDeformation(0.6f), true), 64, 64));
        event.registerLayerDefinition(BODY_WIDE,
                () -> LayerDefinition.create(PlayerModel.createMesh(CubeDeformation.NONE, false), 64, 64));
        event.registerLayerDefinition(BODY_SLIM,
                () -> LayerDefinition.create(PlayerModel.createMesh(CubeDeformation.NONE, true), 64, 64));
    }

    /**
     * Each skin renderer gets its own shell baked from the variant matching its arm width, so slim
     * skins get a slim shell.
     */
    private static void onAddLayers(EntityRenderersEvent.AddLayers event) {
        bodyWide = inner(new PlayerModel<>(event.getEntityModels().bakeLayer(BODY_WIDE), false));
        bodySlim = inner(new PlayerModel<>(event.getEntityModels().bakeLayer(BODY_SLIM), true));
        for (PlayerSkin.Model type : event.getSkins()) {
            EntityRenderer<?> renderer = event.getSkin(type);
            if (renderer instanceof PlayerRenderer pr) {
                boolean slim = type == PlayerSkin.Model.SLIM;
                pr.addLayer(new AmaruLayer(pr,
                        new PlayerModel<>(event.getEntityModels().bakeLayer(slim ? SLIM : WIDE), slim)));
            }
        }
    }

    private static boolean amaru(AbstractClientPlayer player) {
        // Invisible players fail this check, so their model is neither hidden nor overdrawn.
        return FruitClient.gear(player) == Ability.AMARU && !player.isInvisible();
    }

    /** Cycles through the four frames, staggered per wearer. */
    private static ResourceLocation body(AbstractClientPlayer player, float ageInTicks) {
        // Each frame lasts two ticks, so a full cycle takes eight; the entity id shifts the phase
        // per wearer. For ageInTicks 10.5 and id 7: (int) 5.25 = 5, 5 + 7 = 12, and floorMod(12,
        // 4) = 0 gives frame 0. floorMod keeps the index between 0 and 3 even if the sum goes
        // negative.
        return BODY[Math.floorMod((int) (ageInTicks / 2f) + player.getId(), BODY.length)];
    }

    /**
     * Runs at LOW priority, after most other listeners have set
     * visibility, and hides every part of the live model so only
     * this layer's body and shell are drawn.
     */
    private static void onRenderPre(RenderPlayerEvent.Pre event) {
        if (!(event.getEntity() instanceof AbstractClientPlayer player) || !amaru(player)) return;
        PlayerModel<AbstractClientPlayer> model = event.getRenderer().getModel();
        model.head.visible = false;
        model.body.visible = false;
        model.rightArm.visible = false;
        model.leftArm.visible = false;
        model.rightLeg.visible = false;
        model.leftLeg.visible = false;
        model.hat.visible = false;
        model.jacket.visible = false;
        model.leftSleeve.visible = false;
        model.rightSleeve.visible = false;
        model.leftPants.visible = false;
        model.rightPants.visible = false;
    }

    /** Restores the body part visibility after the player is rendered. */
    private static void onRenderPost(RenderPlayerEvent.Post event) {
        if (!(event.getEntity() instanceof AbstractClientPlayer player) || !amaru(player)) return;
        PlayerModel<AbstractClientPlayer> model = event.getRenderer().getModel();
        model.head.visible = true;
        model.body.visible = true;
        model.rightArm.visible = true;
        model.leftArm.visible = true;
        model.rightLeg.visible = true;
        model.leftLeg.visible = true;
    }

    @Override
    public void render(PoseStack poseStack, MultiBufferSource buffers, int packedLight,
                       AbstractClientPlayer entity,
                       float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks,
                       float netHeadYaw, float headPitch) {
        // The layer sits on every player renderer, so each entity is checked here.
        if (!amaru(entity)) return;

        // The body itself, drawn with the emissive body texture.
        PlayerModel<AbstractClientPlayer> body =
                entity.getSkin().model() == PlayerSkin.Model.SLIM ? bodySlim : bodyWide;
        if (body != null) {
            // The parent model was already posed for this frame, so copying its properties makes
            // the body follow the walk and head animation.
            getParentModel().copyPropertiesTo(body);
            body.renderToBuffer(poseStack,
                    buffers.getBuffer(RenderType.entityTranslucentEmissive(body(entity, ageInTicks))),
                    GLOW, OverlayTexture.NO_OVERLAY);
        }

        // Pulsing energy swirl on the shell around it.
        getParentModel().copyPropertiesTo(shell);
        // The slow time gives the swirl UV offsets; % 1f keeps them in 0..1, and v scrolls at 0.7
        // times the speed of u.
        float time = ageInTicks * 0.02f;
        // sin lies in [-1, 1], so beat ranges from 145 to 255.
        int beat = (int) (200 + 55 * Math.sin(ageInTicks * 1.3));
        // Opaque ARGB with red at 60%, green at 85% and blue at the full beat. For beat 200 this
        // gives red 120, green 170 and blue 200, i.e. 0xFF78AAC8, and every channel stays at or
        // below 255.
        int tint = (0xFF << 24) | ((beat * 6 / 10) << 16) | ((beat * 85 / 100) << 8) | beat;
        shell.renderToBuffer(poseStack,
                buffers.getBuffer(RenderType.energySwirl(SWIRL, time % 1f, (time * 0.7f) % 1f)),
                GLOW, OverlayTexture.NO_OVERLAY, tint);
    }

    /** The first-person arm wears the same body texture. */
    private static void onRenderArm(RenderArmEvent event) {
        AbstractClientPlayer player = event.getPlayer();
        if (!amaru(player)) return;
        // The renderer's live model is needed to get the arm pose vanilla would use.
        if (!(Minecraft.getInstance()
                .getEntityRenderDispatcher().getRenderer(player) instanceof PlayerRenderer pr)) return;
        PlayerModel<AbstractClientPlayer> body =
                player.getSkin().model() == PlayerSkin.Model.SLIM ? bodySlim : bodyWide;
        if (body == null) return;

        PlayerModel<AbstractClientPlayer> model = pr.getModel();
        // Clearing swing, crouch and swim, then running setupAnim with zeroed limb values, gives a
        // neutral arm pose.
        model.attackTime = 0.0f;
        model.crouching = false;
        model.swimAmount = 0.0f;
        model.setupAnim(player, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f);
        boolean right = event.getArm() == HumanoidArm.RIGHT;
        ModelPart arm = right ? model.rightArm : model.leftArm;
        // A zero pitch keeps the arm straight; copyFrom then moves that position and rotation onto
        // the body model's arm.
        arm.xRot = 0.0f;
        ModelPart mine = right ? body.rightArm : body.leftArm;
        mine.copyFrom(arm);
        mine.visible = true;
        // tickCount stands in for ageInTicks here, so the first-person frame changes on whole
        // ticks only.
        mine.render(event.getPoseStack(),
                event.getMultiBufferSource().getBuffer(
                        RenderType.entityTranslucentEmissive(body(player, player.tickCount))),
                GLOW, OverlayTexture.NO_OVERLAY);
        // Cancelling stops the vanilla arm from being drawn on top of the body arm.
        event.setCanceled(true); // the arm is ours now
    }
}
