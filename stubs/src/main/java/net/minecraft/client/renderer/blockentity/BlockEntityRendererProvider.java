// Stand-in for net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.client.renderer.blockentity;

public interface BlockEntityRendererProvider {
    public static class Context {
    }
}
