// Stand-in for net.minecraft.client.renderer.ItemInHandRenderer of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.client.renderer;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.PoseStack;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.event.RenderArmEvent;
import net.neoforged.neoforge.client.event.RenderHandEvent;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Held items, in hand and in first person. An item whose model has the parent builtin/entity is
 * drawn by the custom renderer its client extension supplies; plain item models are not drawn here.
 * {@link #renderArmWithItem} is private in the game; the stand-in opens it (see the access transformer).
 */
public class ItemInHandRenderer {
    private final Minecraft minecraft;
    private final EntityRenderDispatcher entityRenderDispatcher;

    public ItemInHandRenderer(Minecraft minecraft, EntityRenderDispatcher entityRenderDispatcher) {
        this.minecraft = minecraft;
        this.entityRenderDispatcher = entityRenderDispatcher;
    }

    public void renderItem(LivingEntity entity, ItemStack itemStack, ItemDisplayContext displayContext, boolean leftHand,
                           PoseStack poseStack, MultiBufferSource buffer, int seed) {
        if (itemStack.isEmpty() || !builtinEntity(itemStack)) return;
        // No model display transform or centring offset is applied to the pose first, as the
        // game's item renderer does.
        IClientItemExtensions.of(itemStack).getCustomRenderer()
                .renderByItem(itemStack, displayContext, poseStack, buffer, seed, OverlayTexture.NO_OVERLAY);
    }

    /** Whether the item's model (models/item/NAME.json of its namespace) has the parent builtin/entity. */
    private static boolean builtinEntity(ItemStack stack) {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        try (Reader in = new InputStreamReader(Minecraft.getInstance().getResourceManager()
                .open(id.withPath("models/item/" + id.getPath() + ".json")), StandardCharsets.UTF_8)) {
            JsonElement parent = JsonParser.parseReader(in).getAsJsonObject().get("parent");
            // Only the model's own parent counts; the game also honours builtin/entity inherited
            // through further parents.
            return parent != null && ResourceLocation.parse(parent.getAsString())
                    .equals(ResourceLocation.withDefaultNamespace("builtin/entity"));
        } catch (IOException e) {
            return false;
        }
    }

    /** Both first-person hands, each behind the loader's cancellable RenderHandEvent. */
    public void renderHandsWithItems(float partialTicks, PoseStack poseStack, MultiBufferSource.BufferSource buffer,
                                     LocalPlayer player, int combinedLight) {
        float pitch = player.getViewXRot(partialTicks);
        float swing = player.getAttackAnim(partialTicks);
        // The game first picks which hands to draw from the item in use, adds view bobbing, and
        // passes each hand's equip progress where this passes 0.
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack stack = player.getItemInHand(hand);
            float handSwing = hand == player.swingingArm ? swing : 0.0F;
            if (NeoForge.EVENT_BUS.post(new RenderHandEvent(hand, poseStack, buffer, combinedLight, partialTicks, pitch,
                    handSwing, 0.0F, stack)).isCanceled()) continue;
            renderArmWithItem(player, partialTicks, pitch, hand, handSwing, stack, 0.0F, poseStack, buffer, combinedLight);
        }
        buffer.endBatch();
    }

    /** One first-person hand: the bare arm (behind RenderArmEvent) when empty, else the held item. */
    public void renderArmWithItem(AbstractClientPlayer player, float partialTicks, float pitch, InteractionHand hand,
                                  float swingProgress, ItemStack stack, float equippedProgress, PoseStack poseStack,
                                  MultiBufferSource buffer, int combinedLight) {
        boolean main = hand == InteractionHand.MAIN_HAND;
        HumanoidArm arm = main ? player.getMainArm() : player.getMainArm().getOpposite();
        poseStack.pushPose();
        if (stack.isEmpty()) {
            if (main && !player.isInvisible()
                    && !NeoForge.EVENT_BUS.post(new RenderArmEvent(poseStack, buffer, combinedLight, player, arm)).isCanceled()
                    && entityRenderDispatcher.getRenderer(player) instanceof PlayerRenderer renderer) {
                if (arm == HumanoidArm.RIGHT) renderer.renderRightHand(poseStack, buffer, combinedLight, player);
                else renderer.renderLeftHand(poseStack, buffer, combinedLight, player);
            }
        } else {
            // The swing and equip arguments go unused here; the game moves the arm or item by them
            // and handles maps, bows, crossbows and tridents apart.
            renderItem(player, stack, arm == HumanoidArm.RIGHT ? ItemDisplayContext.FIRST_PERSON_RIGHT_HAND
                    : ItemDisplayContext.FIRST_PERSON_LEFT_HAND, arm == HumanoidArm.LEFT, poseStack, buffer, combinedLight);
        }
        poseStack.popPose();
    }
}
