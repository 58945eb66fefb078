// Stand-in for net.minecraft.client.renderer.block.BlockModelShaper of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.client.renderer.block;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.resources.model.SimpleBakedModel;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.ChunkRenderTypeSet;
import net.neoforged.neoforge.client.model.data.ModelData;

/**
 * The model of each block state. With no model files to read, a block's model is made on first
 * use: its particle sprite is the block's own texture ({@code NAMESPACE:block/NAME}) in the block
 * atlas, and it draws in the solid layer.
 */
public class BlockModelShaper {
    private final Map<BlockState, BakedModel> modelByStateCache = new HashMap<>();
    private final ModelManager modelManager;

    public BlockModelShaper(ModelManager modelManager) {
        this.modelManager = modelManager;
    }

    public BakedModel getBlockModel(BlockState state) {
        return modelByStateCache.computeIfAbsent(state, s -> {
            ResourceLocation id = BuiltInRegistries.BLOCK.getKey(s.getBlock());
            if (id == null) return modelManager.getMissingModel();
            TextureAtlasSprite sprite = Minecraft.getInstance().getTextureAtlas(TextureAtlas.LOCATION_BLOCKS)
                    .apply(ResourceLocation.fromNamespaceAndPath(id.getNamespace(), "block/" + id.getPath()));
            return new SimpleBakedModel(sprite, ChunkRenderTypeSet.of(RenderType.solid()));
        });
    }

    public TextureAtlasSprite getParticleIcon(BlockState state) {
        return getBlockModel(state).getParticleIcon(ModelData.EMPTY);
    }

    public ModelManager getModelManager() {
        return modelManager;
    }
}
