// Stand-in for net.minecraft.client.renderer.texture.SimpleTexture of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

/** A texture read from a resource pack file, loaded on first read; no file gives no pixels. */
public class SimpleTexture extends AbstractTexture {
    protected final ResourceLocation location;
    @javax.annotation.Nullable
    private com.mojang.blaze3d.platform.NativeImage image;
    private boolean loaded;

    public SimpleTexture(ResourceLocation location) {
        this.location = location;
    }

    @Override
    @javax.annotation.Nullable
    public com.mojang.blaze3d.platform.NativeImage contents() {
        if (!loaded) {
            loaded = true;
            try (java.io.InputStream in = net.minecraft.client.Minecraft.getInstance().getResourceManager().open(location)) {
                image = com.mojang.blaze3d.platform.NativeImage.read(in);
            } catch (java.io.IOException e) {
                image = null;
            }
        }
        return image;
    }
}
