// Stand-in for net.minecraft.client.resources.model.BakedModel of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.client.resources.model;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.ChunkRenderTypeSet;
import net.neoforged.neoforge.client.model.data.ModelData;

/**
 * A model ready to draw. The stand-in loads no model files, so its models carry no faces: what is
 * kept is the sprite for particles and the chunk layers the model draws in.
 */
public interface BakedModel {
    TextureAtlasSprite getParticleIcon();

    default TextureAtlasSprite getParticleIcon(ModelData data) {
        return getParticleIcon();
    }

    ChunkRenderTypeSet getRenderTypes(BlockState state, RandomSource rand, ModelData data);
}
