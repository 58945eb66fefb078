/*
 * Attaches one custom item renderer to a set of weapons and balls. register() adds a listener that
 * gives every listed item the same extension when client extensions are collected, and that
 * extension lazily creates a single Renderer. renderByItem() draws steel balls and cannonballs as
 * two-colour spheres. Every other item is placed according to the display context and then drawn
 * by WeaponModels, using its length and hilt length.
 */
package net.cynelix.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;
import net.neoforged.neoforge.registries.DeferredItem;
import net.cynelix.cannon.Cannons;
import net.cynelix.item.ModItems;
import net.cynelix.material.Materials;

/**
 * Custom item renderer for the mod's weapons and balls, all drawn over the
 * race_white.png texture.
 */
public final class WeaponClient {

    private static final ResourceLocation WHITE =
            ResourceLocation.fromNamespaceAndPath("onepiece", "textures/entity/race_white.png");

    private WeaponClient() {
    }

    static void register(IEventBus modEventBus) {
        // One extension object and one Renderer serve all registered items, so the renderer must
        // hold no per-item state.
        modEventBus.addListener((RegisterClientExtensionsEvent event) -> {
            IClientItemExtensions ext = new IClientItemExtensions() {
                private Renderer renderer;

                @Override
                public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                    if (renderer == null)
                        renderer = new Renderer();
                    return renderer;
                }
            };
            event.registerItem(ext, ModItems.CUTLASS.get(), ModItems.MARINE_SWORD.get(), ModItems.STUDDED_CLUB.get(),
                    ModItems.IRON_MACE.get(), ModItems.STEEL_BALL.get(), Cannons.CANNONBALL.get());
            // Each entry in Materials.WEAPONS is resolved here, at event time, and gets the same
            // extension as the fixed list above.
            event.registerItem(ext, Materials.WEAPONS.stream().map(DeferredItem::get).toArray(Item[]::new));
        });
    }

    static final class Renderer extends BlockEntityWithoutLevelRenderer {

        Renderer() {
            super(Minecraft.getInstance().getBlockEntityRenderDispatcher(), Minecraft.getInstance().getEntityModels());
        }

        @Override
        public void renderByItem(ItemStack stack, ItemDisplayContext context, PoseStack ps,
                                 MultiBufferSource buffer, int light, int overlay) {
            VertexConsumer vc = buffer.getBuffer(RenderType.entityCutoutNoCull(WHITE));
            ps.pushPose();
            boolean cannonball = stack.is(Cannons.CANNONBALL.get());
            // GUI, FIXED and GROUND count as slot-like views. Every other context, including
            // first-person, third-person and head, takes the in-hand path.
            boolean fixed = context == ItemDisplayContext.GUI || context == ItemDisplayContext.FIXED
                    || context == ItemDisplayContext.GROUND;
            // The ball path pops its own push before returning early, which keeps the pose stack
            // balanced.
            if (stack.is(ModItems.STEEL_BALL.get()) || cannonball) {
                ps.translate(0.5, 0.5, 0.5);
                MeitoModels.Builder b = new MeitoModels.Builder(ps, vc, light, overlay, 1);
                // Balls are drawn larger in slots than in hand.
                if (cannonball)
                    WeaponModels.sphere(b, fixed ? 6.0f : 3.4f, 0x2E3036, 0x5A5E66);
                else
                    WeaponModels.sphere(b, fixed ? 4.2f : 2.2f, 0x4A4D55, 0x7E838C);
                ps.popPose();
                return;
            }
            float len = WeaponModels.length(stack.getItem());
            float hilt = WeaponModels.hiltLength(stack.getItem());
            if (fixed) {
                // Scale long weapons down to fit the slot, centered and laid diagonally.
                float k = Math.min(1.25f, 21f / len);
                ps.translate(0.5, 0.5, 0.5);
                ps.scale(k, k, k);
                ps.mulPose(Axis.ZP.rotationDegrees(-45));
                ps.translate(0, -len / 2 / 16f, 0);
            } else {
                // 0.21875 is 3.5/16 of a block on both X and Y, applied before the same 45-degree
                // tilt as the slot view.
                ps.translate(0.21875, 0.21875, 0.5);
                ps.mulPose(Axis.ZP.rotationDegrees(-45));
                // Shift along the hilt so the grip sits in the hand.
                boolean third = context == ItemDisplayContext.THIRD_PERSON_RIGHT_HAND
                        || context == ItemDisplayContext.THIRD_PERSON_LEFT_HAND;
                // For a hilt of 8, third person shifts 8 × 0.22 / 16 = 0.11 blocks, and the other
                // hand views shift 8 × 0.55 / 16 = 0.275.
                ps.translate(0, -hilt * (third ? 0.22f : 0.55f) / 16f, 0);
            }
            // Both weapon paths end by turning the model 180 degrees about Y, after the placement
            // above, before WeaponModels draws it.
            ps.mulPose(Axis.YP.rotationDegrees(180));
            WeaponModels.draw(stack.getItem(), ps, vc, light, overlay);
            ps.popPose();
        }
    }
}
