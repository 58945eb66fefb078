// Stand-in for net.minecraft.client.renderer.LightTexture of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.client.renderer;

public class LightTexture {
}
