package net.cynelix.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.event.RenderHandEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.cynelix.haki.HakiRules;

/**
 * Held items rendered with the Armament tint from {@link ArmamentTint}.
 * In third person the item-in-hand layer renders through the tinted
 * buffer; in first person vanilla's {@code renderArmWithItem} is rerun
 * with the tinted buffer while the haki is visible.
 *
 * Rendering is gated on Armament level {@link #WEAPON_LEVEL}.
 */
public class ArmamentItemLayer extends ItemInHandLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {

    /** Armament level at which held items take the tint. */
    public static final int WEAPON_LEVEL = 6;

    /** The opacity this frame's item tints with, set in {@link #render}. */
    private float strength;

    public ArmamentItemLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent,
                             ItemInHandRenderer itemInHandRenderer) {
        super(parent, itemInHandRenderer);
    }

    @Override
    public void render(PoseStack pose, MultiBufferSource buffer, int packedLight,
                       AbstractClientPlayer entity, float limbSwing, float limbSwingAmount,
                       float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
        // The opacity comes from HakiRules with no player argument. Below level 6, when invisible,
        // or at opacity 0.01 or less, nothing is rendered by this layer.
        float strength = HakiRules.bodyOpacity();
        if (HakiClient.armamentLevel(entity) < WEAPON_LEVEL || entity.isInvisible() || strength <= 0.01f) return;
        // renderArmWithItem has no parameter for it, so it is stored here before super.render
        // calls it for each hand.
        this.strength = strength;
        super.render(pose, buffer, packedLight, entity, limbSwing, limbSwingAmount,
                partialTick, ageInTicks, netHeadYaw, headPitch);
    }

    @Override
    protected void renderArmWithItem(LivingEntity entity, ItemStack stack,
                                     ItemDisplayContext displayContext, HumanoidArm arm,
                                     PoseStack pose, MultiBufferSource buffer, int packedLight) {
        // An empty hand has nothing to tint.
        if (stack.isEmpty()) return;
        super.renderArmWithItem(entity, stack, displayContext, arm, pose,
                ArmamentTint.forItem(buffer, strength, stack, entity), packedLight);
    }

    static void register() {
        NeoForge.EVENT_BUS.addListener(ArmamentItemLayer::onRenderHand);
    }

    /**
     * The first-person hand. Canceled only while the tint is visible,
     * so vanilla's own hand rendering returns once the haki fades.
     */
    private static void onRenderHand(RenderHandEvent event) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        // The first-person hand is always the local player's, so mc.player is the one checked.
        if (player == null || event.getItemStack().isEmpty()
                || HakiClient.armamentLevel(player) < WEAPON_LEVEL) return;
        float strength = HakiRules.bodyOpacity();
        // Same cut-off as in third person, so the vanilla hand returns as soon as the tint is too
        // faint to see.
        if (strength <= 0.01f) return;
        event.setCanceled(true);
        // Reruns vanilla's hand-and-item rendering for this hand with every event value unchanged,
        // except that the buffer is wrapped to apply the tint.
        mc.getEntityRenderDispatcher().getItemInHandRenderer().renderArmWithItem(player,
                event.getPartialTick(), event.getInterpolatedPitch(), event.getHand(),
                event.getSwingProgress(), event.getItemStack(), event.getEquipProgress(),
                event.getPoseStack(),
                ArmamentTint.forItem(event.getMultiBufferSource(), strength,
                        event.getItemStack(), player),
                event.getPackedLight());
    }
}
