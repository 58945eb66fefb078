// Stand-in for net.minecraft.client.renderer.entity.NoopRenderer of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.client.renderer.entity;

public class NoopRenderer extends EntityRenderer<Object> {
}
