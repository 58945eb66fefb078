// Stand-in for net.minecraft.client.renderer.entity.MobRenderer of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.client.renderer.entity;

public class MobRenderer<T, U> extends LivingEntityRenderer {
}
