// Stand-in for net.minecraft.client.renderer.CubeMap of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.client.renderer;

/** The title panorama's six faces. The mod hooks the binding of each face as it is drawn (a mixin); nothing is drawn here. */
public class CubeMap {
}
