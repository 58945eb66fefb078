// Stand-in for net.minecraft.client.renderer.texture.DynamicTexture of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.client.renderer.texture;

public class DynamicTexture extends AbstractTexture {
}
