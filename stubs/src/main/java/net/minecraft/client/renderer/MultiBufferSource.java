// Stand-in for net.minecraft.client.renderer.MultiBufferSource of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.client.renderer;

public interface MultiBufferSource {
    public static class BufferSource {
    }
}
