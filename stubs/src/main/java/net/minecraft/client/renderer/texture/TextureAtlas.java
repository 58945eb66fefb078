// Stand-in for net.minecraft.client.renderer.texture.TextureAtlas of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.client.renderer.texture;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/**
 * Many sprites stitched into one texture. The stand-in has no images to stitch: each sprite asked
 * for gets the next free cell of a 64 by 64 grid, and keeps it.
 */
public class TextureAtlas extends AbstractTexture {
    public static final ResourceLocation LOCATION_BLOCKS = ResourceLocation.withDefaultNamespace("textures/atlas/blocks.png");
    public static final ResourceLocation LOCATION_PARTICLES = ResourceLocation.withDefaultNamespace("textures/atlas/particles.png");
    private static final int GRID = 64;

    private final ResourceLocation location;
    private final Map<ResourceLocation, TextureAtlasSprite> sprites = new LinkedHashMap<>();

    public TextureAtlas(ResourceLocation location) {
        this.location = location;
    }

    public ResourceLocation location() {
        return location;
    }

    public TextureAtlasSprite getSprite(ResourceLocation name) {
        return sprites.computeIfAbsent(name, n -> {
            int i = sprites.size() % (GRID * GRID);
            float u = (i % GRID) / (float) GRID, v = (i / GRID) / (float) GRID;
            return new TextureAtlasSprite(location, n, u, u + 1f / GRID, v, v + 1f / GRID);
        });
    }
}
