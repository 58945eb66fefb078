/*
 * Client-side behaviour of the flintlock item. register installs the item's client extensions
 * (custom renderer, arm pose, first-person hand transform) and adds three game-bus listeners. Each
 * client tick, attack clicks made while the main hand holds a flintlock become a Fire packet to
 * the server and a small pitch kick; the matching input listener cancels the vanilla attack and
 * swing. While the gun is in use, the FOV listener narrows the view and the hand transform raises
 * it toward the shoulder.
 */
package net.cynelix.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ComputeFovModifierEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.PacketDistributor;
import net.cynelix.item.FlintlockItem;
import net.cynelix.item.ModItems;

/**
 * Client half of the flintlock: its item renderer and arm pose, the aiming
 * zoom, and firing on attack clicks (the shot itself comes from the server).
 */
public final class FlintlockClient {

    /**
     * Multiplier applied to the FOV modifier while aiming; a modifier of 1.0 becomes 0.45.
     */
    private static final float AIM_FOV = 0.45f;

    private FlintlockClient() {
    }

    static void register(IEventBus modEventBus) {
        modEventBus.addListener((RegisterClientExtensionsEvent event) -> event.registerItem(
                new IClientItemExtensions() {
                    private FlintlockRenderer renderer;

                    @Override
                    public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                        // Renderer is made on first request and reused afterwards.
                        if (renderer == null) {
                            renderer = new FlintlockRenderer();
                        }
                        return renderer;
                    }

                    /** Crossbow hold while aiming. */
                    @Override
                    public HumanoidModel.ArmPose getArmPose(LivingEntity entity, InteractionHand hand,
                                                            ItemStack stack) {
                        // Compares by reference, so only the exact stack being used gets the
                        // crossbow pose.
                        if (entity.isUsingItem() && entity.getUseItem() == stack) {
                            return HumanoidModel.ArmPose.CROSSBOW_HOLD;
                        }
                        return HumanoidModel.ArmPose.ITEM;
                    }

                    /** Bring the gun to the shoulder as the zoom locks in. */
                    @Override
                    public boolean applyForgeHandTransform(PoseStack poseStack, LocalPlayer player,
                                                           HumanoidArm arm, ItemStack itemInHand,
                                                           float partialTick, float equipProcess, float swingProcess) {
                        if (player.isUsingItem() && player.getUseItem().getItem() instanceof FlintlockItem) {
                            // Mirrors the horizontal offset for the left arm.
                            float side = arm == HumanoidArm.RIGHT ? 1f : -1f;
                            // k rises from 0 to 1 over the first 4 ticks of use; at 2 ticks k =
                            // 0.5, smoothstep keeps 0.5, giving x = 0.43 and y = -0.48.
                            float k = Math.min(1f, (player.getTicksUsingItem() + partialTick) / 4f);
                            k = k * k * (3f - 2f * k); // smoothstep
                            poseStack.translate(side * Mth.lerp(k, 0.56f, 0.30f),
                                    Mth.lerp(k, -0.52f, -0.44f), -0.72f);
                            // Returning true tells NeoForge this transform replaces the default
                            // hand placement.
                            return true;
                        }
                        return false;
                    }
                },
                ModItems.FLINTLOCK.get()));

        NeoForge.EVENT_BUS.addListener(FlintlockClient::onTick);
        NeoForge.EVENT_BUS.addListener(FlintlockClient::onClick);
        NeoForge.EVENT_BUS.addListener(FlintlockClient::onFov);
    }

    private static boolean holding(LocalPlayer player) {
        // Only the main hand counts; a flintlock in the off hand does not fire or block attacks.
        return player != null && player.getMainHandItem().getItem() instanceof FlintlockItem;
    }

    /**
     * Attack clicks while holding the flintlock ask the server to fire, unless
     * the item is on cooldown, and kick the view up.
     */
    private static void onTick(ClientTickEvent.Pre event) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        // With a screen open the tick returns before draining attack clicks.
        if (!holding(player) || mc.screen != null) {
            return;
        }
        boolean fired = false;
        // Drains every queued attack click, so several clicks in one tick send at most one Fire
        // packet.
        while (mc.options.keyAttack.consumeClick()) {
            fired = true;
        }
        if (!fired) {
            return;
        }
        // Client-side cooldown check that avoids sending a request while the item is cooling down.
        if (player.getCooldowns().isOnCooldown(player.getMainHandItem().getItem())) {
            return;
        }
        PacketDistributor.sendToServer(new FlintlockItem.Fire());
        // Lowering pitch turns the view upward.
        player.setXRot(player.getXRot() - 2.5f); // recoil kick
    }

    /** No arm swing and no vanilla attack while holding the flintlock. */
    private static void onClick(InputEvent.InteractionKeyMappingTriggered event) {
        if (event.isAttack() && holding(Minecraft.getInstance().player)) {
            event.setSwingHand(false);
            // Cancelling stops the vanilla attack, while setSwingHand(false) keeps the arm from
            // swinging.
            event.setCanceled(true);
        }
    }

    /** Tighten the view while aiming. */
    private static void onFov(ComputeFovModifierEvent event) {
        // Applies to the event's player whenever a flintlock is in use, whatever the hand.
        if (event.getPlayer().isUsingItem() && event.getPlayer().getUseItem().getItem() instanceof FlintlockItem) {
            event.setNewFovModifier(event.getNewFovModifier() * AIM_FOV);
        }
    }
}
