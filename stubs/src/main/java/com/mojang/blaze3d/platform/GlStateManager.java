// Stand-in for com.mojang.blaze3d.platform.GlStateManager of Mojang's library: only what the mod uses.
package com.mojang.blaze3d.platform;

import net.minecraft.client.renderer.texture.AbstractTexture;

/**
 * The GL calls. There is no GPU here: the bound texture is remembered, and what a texture holds is
 * its own pixels (AbstractTexture.contents()).
 */
public class GlStateManager {
    private static final int GL_TEXTURE_WIDTH = 0x1000;
    private static final int GL_TEXTURE_HEIGHT = 0x1001;

    private static int boundTexture;

    private GlStateManager() {
    }

    public static void _bindTexture(int texture) {
        boundTexture = texture;
    }

    public static int _getActiveTexture() {
        return boundTexture;
    }

    /** Width or height of a mip level of the bound texture; 0 when nothing is there. */
    public static int _getTexLevelParameter(int target, int level, int parameterName) {
        NativeImage image = bound();
        if (image == null) return 0;
        return switch (parameterName) {
            case GL_TEXTURE_WIDTH -> Math.max(0, image.getWidth() >> level);
            case GL_TEXTURE_HEIGHT -> Math.max(0, image.getHeight() >> level);
            default -> 0;
        };
    }

    /** The pixels of the bound texture, or null. */
    static NativeImage bound() {
        AbstractTexture texture = AbstractTexture.byId(boundTexture);
        return texture == null ? null : texture.contents();
    }
}
