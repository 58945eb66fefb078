// Stand-in for net.minecraft.client.renderer.Sheets of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.client.renderer;

import net.minecraft.client.renderer.texture.TextureAtlas;

public class Sheets {
    private Sheets() {
    }

    public static RenderType cutoutBlockSheet() {
        return RenderType.entityCutout(TextureAtlas.LOCATION_BLOCKS);
    }

    public static RenderType translucentCullBlockSheet() {
        return RenderType.entityTranslucent(TextureAtlas.LOCATION_BLOCKS);
    }
}
