// Stand-in for net.minecraft.client.renderer.texture.DynamicTexture of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

import javax.annotation.Nullable;

/** A texture painted in memory; upload() would send the pixels to the GPU and here only counts. */
public class DynamicTexture extends AbstractTexture {
    @Nullable
    private NativeImage pixels;
    private int uploads;

    public DynamicTexture(NativeImage pixels) {
        this.pixels = pixels;
    }

    public DynamicTexture(int width, int height, boolean useCalloc) {
        this.pixels = new NativeImage(width, height, useCalloc);
    }

    public void upload() {
        if (pixels == null) throw new IllegalStateException("Trying to upload disposed texture");
        uploads++;
    }

    /** How many times the pixels were uploaded. */
    public int uploads() {
        return uploads;
    }

    @Nullable
    public NativeImage getPixels() {
        return pixels;
    }

    @Override
    @Nullable
    public NativeImage contents() {
        return pixels;
    }

    public void setPixels(NativeImage pixels) {
        if (this.pixels != null) this.pixels.close();
        this.pixels = pixels;
    }

    @Override
    public void close() {
        if (pixels != null) {
            pixels.close();
            releaseId();
            pixels = null;
        }
    }
}
