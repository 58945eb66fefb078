// Stand-in for net.neoforged.neoforge.client.extensions.common.IClientItemExtensions of the loader (NeoForge): only what the mod uses.
package net.neoforged.neoforge.client.extensions.common;

import com.mojang.blaze3d.vertex.PoseStack;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** Client-side hooks an item may supply: its own renderer, arm pose and first-person transform. */
public interface IClientItemExtensions {
    IClientItemExtensions DEFAULT = new IClientItemExtensions() {
    };

    static IClientItemExtensions of(ItemStack stack) {
        return of(stack.getItem());
    }

    static IClientItemExtensions of(Item item) {
        return ClientExtensionsManager.ITEMS.getOrDefault(item, DEFAULT);
    }

    /** The arm pose while held; null leaves the vanilla choice. */
    @Nullable
    default HumanoidModel.ArmPose getArmPose(LivingEntity entityLiving, InteractionHand hand, ItemStack itemStack) {
        return null;
    }

    /** Places the held item in first person; true when it replaced the vanilla transform. */
    default boolean applyForgeHandTransform(PoseStack poseStack, LocalPlayer player, HumanoidArm arm, ItemStack itemInHand,
                                            float partialTick, float equipProcess, float swingProcess) {
        return false;
    }

    /** The renderer for items whose model asks for one; the vanilla one draws nothing of its own. */
    default BlockEntityWithoutLevelRenderer getCustomRenderer() {
        return VanillaRenderer.get();
    }

    /** Holds the game's item renderer, made on first use. */
    final class VanillaRenderer {
        private static BlockEntityWithoutLevelRenderer renderer;

        private VanillaRenderer() {
        }

        static BlockEntityWithoutLevelRenderer get() {
            if (renderer == null) {
                Minecraft mc = Minecraft.getInstance();
                renderer = new BlockEntityWithoutLevelRenderer(mc.getBlockEntityRenderDispatcher(), mc.getEntityModels());
            }
            return renderer;
        }
    }
}
