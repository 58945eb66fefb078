// Stand-in for net.minecraft.client.renderer.LightTexture of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.client.renderer;

/** Packs block and sky light (0..15 each) into the int that vertices carry. */
public class LightTexture {
    public static final int FULL_BRIGHT = 15728880;
    public static final int FULL_SKY = 15728640;
    public static final int FULL_BLOCK = 240;

    private LightTexture() {
    }

    public static int pack(int blockLight, int skyLight) {
        return blockLight << 4 | skyLight << 20;
    }

    public static int block(int packedLight) {
        return (packedLight & 0xFFFF) >> 4;
    }

    public static int sky(int packedLight) {
        return (packedLight >> 20) & 0xF;
    }
}
