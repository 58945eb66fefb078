// Stand-in for com.mojang.blaze3d.platform.NativeImage of the game (Minecraft 1.21.1): only what the mod uses.
package com.mojang.blaze3d.platform;

/** An RGBA image held in memory; pixels are packed ABGR ints, as in the game. */
public class NativeImage implements AutoCloseable {
    private final int width;
    private final int height;
    private final int[] pixels;

    public NativeImage(int width, int height, boolean useCalloc) {
        if (width <= 0 || height <= 0) throw new IllegalArgumentException("Invalid texture size: " + width + "x" + height);
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    private int index(int x, int y) {
        if (x < 0 || y < 0 || x >= width || y >= height) {
            throw new IllegalArgumentException("(" + x + ", " + y + ") outside of image bounds (" + width + ", " + height + ")");
        }
        return y * width + x;
    }

    public int getPixelRGBA(int x, int y) {
        return pixels[index(x, y)];
    }

    public void setPixelRGBA(int x, int y, int abgr) {
        pixels[index(x, y)] = abgr;
    }

    /** Decodes a PNG (or any image the JDK reads) into an RGBA image. */
    public static NativeImage read(java.io.InputStream stream) throws java.io.IOException {
        java.awt.image.BufferedImage image = javax.imageio.ImageIO.read(stream);
        if (image == null) throw new java.io.IOException("Bad image data");
        NativeImage out = new NativeImage(image.getWidth(), image.getHeight(), false);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                int argb = image.getRGB(x, y);
                // ARGB to the game's ABGR: swap red and blue.
                out.setPixelRGBA(x, y, argb & 0xFF00FF00 | (argb & 0xFF) << 16 | (argb >> 16) & 0xFF);
            }
        }
        return out;
    }

    /** Reads the bound texture's mip level into this image; opaque forces full alpha. */
    public void downloadTexture(int level, boolean opaque) {
        NativeImage source = GlStateManager.bound();
        if (source == null) return;
        int w = Math.min(width, Math.max(1, source.getWidth() >> level));
        int h = Math.min(height, Math.max(1, source.getHeight() >> level));
        int step = 1 << level;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int c = source.getPixelRGBA(Math.min(x * step, source.getWidth() - 1), Math.min(y * step, source.getHeight() - 1));
                pixels[y * width + x] = opaque ? c | 0xFF000000 : c;
            }
        }
    }

    @Override
    public void close() {
    }
}
