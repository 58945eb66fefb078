// Stand-in for net.minecraft.client.renderer.entity.layers.RenderLayer of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.client.renderer.entity.layers;

public class RenderLayer<T, U> {
}
