// Stand-in for net.minecraft.client.resources.model.SimpleBakedModel of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.client.resources.model;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.ChunkRenderTypeSet;
import net.neoforged.neoforge.client.model.data.ModelData;

/** A model with one particle sprite and a fixed set of chunk layers. */
public class SimpleBakedModel implements BakedModel {
    private final TextureAtlasSprite particleIcon;
    private final ChunkRenderTypeSet blockRenderTypes;

    public SimpleBakedModel(TextureAtlasSprite particleIcon, ChunkRenderTypeSet blockRenderTypes) {
        this.particleIcon = particleIcon;
        this.blockRenderTypes = blockRenderTypes;
    }

    @Override
    public TextureAtlasSprite getParticleIcon() {
        return particleIcon;
    }

    @Override
    public ChunkRenderTypeSet getRenderTypes(BlockState state, RandomSource rand, ModelData data) {
        return blockRenderTypes;
    }
}
