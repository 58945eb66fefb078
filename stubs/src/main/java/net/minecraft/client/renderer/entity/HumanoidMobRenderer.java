// Stand-in for net.minecraft.client.renderer.entity.HumanoidMobRenderer of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.client.renderer.entity;

public class HumanoidMobRenderer<T, U> extends MobRenderer<Object, Object> {
}
