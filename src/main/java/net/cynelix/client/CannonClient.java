/*
 * Wires up the client side of the cannon feature and handles the local gunner. At mod-bus time it
 * registers renderers for the cannon block, cannonball, gunner seat and crate, plus an item
 * renderer for the cannon item. On the game bus, a pre-tick handler switches the camera to first
 * person while the local player is seated at a cannon, restores it afterwards, and turns queued
 * attack clicks into a fire packet for the server. A click handler and a hand-render handler
 * suppress the vanilla swing, hit and first-person hand during that time. gunnerView and pose
 * expose a camera position and an arm pose for a seated gunner.
 */
package net.cynelix.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.NoopRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RenderHandEvent;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.PacketDistributor;
import net.cynelix.cannon.CannonBlock;
import net.cynelix.cannon.CannonballCrateBlockEntity;
import net.cynelix.cannon.CannonballEntity;
import net.cynelix.cannon.Cannons;
import net.cynelix.cannon.GunnerSeatEntity;

/** Client-side setup for cannons: renderers, the gunner's camera and firing input. */
public final class CannonClient {
    private CannonClient() {}

    // Plain white texture; the models are coloured per vertex.
    private static final net.minecraft.resources.ResourceLocation WHITE =
            net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("onepiece", "textures/entity/race_white.png");

    static void register(IEventBus modEventBus) {
        modEventBus.addListener((EntityRenderersEvent.RegisterRenderers event) -> {
            event.registerBlockEntityRenderer(Cannons.CANNON_ENTITY.get(), CannonRenderer::new);
            event.registerEntityRenderer(Cannons.CANNONBALL_ENTITY.get(), BallRenderer::new);
            // The seat entity is registered with a renderer that draws nothing, so only its rider
            // is visible.
            event.registerEntityRenderer(Cannons.GUNNER_SEAT.get(), NoopRenderer::new);
            event.registerBlockEntityRenderer(Cannons.CRATE_ENTITY.get(), CrateRenderer::new);
        });
        modEventBus.addListener((RegisterClientExtensionsEvent event) ->
                event.registerItem(new IClientItemExtensions() {
                    // Built on the first request rather than at registration, because the
                    // constructor reads the block entity dispatcher and entity models from the
                    // running client.
                    private CannonRenderer.Item renderer;

                    @Override
                    public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                        if (renderer == null) renderer = new CannonRenderer.Item();
                        return renderer;
                    }
                }, Cannons.CANNON_ITEM.get()));
        NeoForge.EVENT_BUS.addListener(CannonClient::onTick);
        NeoForge.EVENT_BUS.addListener(CannonClient::onClick);
        // The first-person hand is hidden while manning a cannon.
        NeoForge.EVENT_BUS.addListener((RenderHandEvent e) -> {
            if (manning(Minecraft.getInstance().player)) {
                e.setCanceled(true);
            }
        });
    }

    /** Camera position for the local player while manning a cannon, otherwise null. */
    public static Vec3 gunnerView(Entity entity, float partialTick) {
        var mc = Minecraft.getInstance();
        // Returns null for every entity other than the local player, so remote gunners never get a
        // camera override.
        if (entity != mc.player || !manning(mc.player)) return null;
        BlockPos pos = Cannons.seatedAt(mc.player);
        BlockState state = mc.player.level().getBlockState(pos);
        Direction f = state.getValue(CannonBlock.FACING);
        // The eye sits 0.5 above the barrel pivot and 1.15 blocks behind it, opposite the facing;
        // facing north (step z = -1) gives an offset of (0, 0.5, +1.15).
        return Cannons.pivot(pos, state).add(-f.getStepX() * 1.15, 0.5, -f.getStepZ() * 1.15);
    }

    private static boolean manning(net.minecraft.client.player.LocalPlayer player) {
        return player != null && Cannons.seatedAt(player) != null;
    }

    /**
     * Non-null exactly while this class has overridden the camera type, holding the type to
     * restore; it doubles as the "already switched" flag.
     */
    private static net.minecraft.client.CameraType cameraBefore;

    /** Seated at a cannon, the camera is locked to first person and attack clicks fire it. */
    private static void onTick(net.neoforged.neoforge.client.event.ClientTickEvent.Pre event) {
        var mc = Minecraft.getInstance();
        boolean manning = manning(mc.player);
        // Switches only on the edge into or out of manning, so repeated ticks don't overwrite the
        // saved type with FIRST_PERSON.
        if (manning && cameraBefore == null) {
            cameraBefore = mc.options.getCameraType();
            mc.options.setCameraType(net.minecraft.client.CameraType.FIRST_PERSON);
        } else if (!manning && cameraBefore != null) {
            mc.options.setCameraType(cameraBefore);
            cameraBefore = null;
        }
        if (!manning) {
            return;
        }
        // With a screen open, clicks are left queued rather than turned into shots.
        if (mc.screen != null) {
            return;
        }
        boolean fired = false;
        // Drains every queued click, so several clicks within one tick still send a single Fire
        // packet.
        while (mc.options.keyAttack.consumeClick()) {
            fired = true;
        }
        if (fired) PacketDistributor.sendToServer(new Cannons.Fire());
    }

    /** Attack clicks neither swing nor hit anything while manning a cannon. */
    private static void onClick(net.neoforged.neoforge.client.event.InputEvent.InteractionKeyMappingTriggered event) {
        // Non-attack interactions and attacks made while not seated pass through untouched.
        if (!event.isAttack() || !manning(Minecraft.getInstance().player)) return;
        event.setSwingHand(false);
        event.setCanceled(true);
    }

    /** Poses the arms of a player seated at a cannon. */
    public static void pose(net.minecraft.client.model.PlayerModel<?> model, net.minecraft.world.entity.LivingEntity entity) {
        // Leaves the model as posed for anyone not riding a gunner seat.
        if (!(entity.getVehicle() instanceof GunnerSeatEntity)) return;
        // The arms follow the pitch, in radians.
        float push = entity.getXRot() * 0.017453292f;
        model.rightArm.xRot = -1.25f + push * 0.6f;
        model.leftArm.xRot = -1.25f + push * 0.6f;
        // Opposite yaw on the two arms angles them inward symmetrically; zRot is cleared so no
        // roll from other animations survives.
        model.rightArm.yRot = -0.32f;
        model.leftArm.yRot = 0.32f;
        model.rightArm.zRot = 0f;
        model.leftArm.zRot = 0f;
        // The sleeves are their own parts and ride along.
        model.rightSleeve.copyFrom(model.rightArm);
        model.leftSleeve.copyFrom(model.leftArm);
    }

    /** A cannonball in flight, drawn as a dark sphere. */
    static final class BallRenderer extends EntityRenderer<CannonballEntity> {
        BallRenderer(EntityRendererProvider.Context context) {
            super(context);
            this.shadowRadius = 0.2f;
        }

        @Override
        public void render(CannonballEntity entity, float y, float partialTick, PoseStack pose, MultiBufferSource buffer, int light) {
            pose.pushPose();
            // Lifts the sphere 0.2 blocks so it sits above the entity's origin instead of being
            // sunk into the ground.
            pose.translate(0, 0.2, 0);
            var out = buffer.getBuffer(net.minecraft.client.renderer.RenderType.entityCutoutNoCull(WHITE));
            net.cynelix.client.WeaponModels.sphere(new MeitoModels.Builder(pose, out, light,
                    net.minecraft.client.renderer.texture.OverlayTexture.NO_OVERLAY, 1), 2.2f, 3026998, 5922406);
            pose.popPose();
            // Called after popPose so the parent's extras, such as the name tag, are drawn in the
            // unshifted frame.
            super.render(entity, y, partialTick, pose, buffer, light);
        }

        @Override
        public net.minecraft.resources.ResourceLocation getTextureLocation(CannonballEntity entity) {
            return WHITE;
        }
    }

    /** A heap of cannonballs in the crate: a bottom layer of nine and a top layer of four. */
    static final class CrateRenderer implements BlockEntityRenderer<CannonballCrateBlockEntity> {
        CrateRenderer(BlockEntityRendererProvider.Context context) {}

        // Ball positions in sixteenths of a block.
        private static final float[][] HEAP = {
                {8, 8}, {4.4f, 4.4f}, {11.6f, 11.6f}, {4.4f, 11.6f}, {11.6f, 4.4f},
                {8, 4.4f}, {8, 11.6f}, {4.4f, 8}, {11.6f, 8}, {6.2f, 6.2f}, {9.8f, 9.8f},
                {6.2f, 9.8f}, {9.8f, 6.2f}
        };

        @Override
        public void render(CannonballCrateBlockEntity be, float partial, PoseStack pose,
                MultiBufferSource buffer, int light, int overlay) {
            // The count comes from the block entity, given the number of available slots; the loop
            // below indexes HEAP with it directly.
            int balls = be.ballsShown(HEAP.length);
            // An empty crate issues no draw calls at all.
            if (balls <= 0) return;

            var out = buffer.getBuffer(net.minecraft.client.renderer.RenderType.entityCutoutNoCull(WHITE));
            // One builder serves every ball; the per-ball translation comes from the shared pose
            // stack.
            var b = new MeitoModels.Builder(pose, out, light,
                    net.minecraft.client.renderer.texture.OverlayTexture.NO_OVERLAY, 1);
            for (int i = 0; i < balls; i++) {
                float[] at = HEAP[i];
                // Entries 0 to 8 sit at height 3 and entries 9 to 12 at 5.8. With 11 balls, the
                // whole bottom layer is drawn plus the top balls at (6.2, 6.2) and (9.8, 9.8).
                float y = i < 9 ? 3.0f : 5.8f;
                pose.pushPose();
                // Sixteenths become block units: the ball at {4.4, 4.4} on the bottom layer lands
                // at (0.275, 0.1875, 0.275).
                pose.translate(at[0] / 16f, y / 16f, at[1] / 16f);
                net.cynelix.client.WeaponModels.sphere(b, 1.75f, 3026998, 5922406);
                pose.popPose();
            }
        }
    }
}
