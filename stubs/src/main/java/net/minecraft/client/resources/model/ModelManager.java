// Stand-in for net.minecraft.client.resources.model.ModelManager of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.client.resources.model;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.BlockModelShaper;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.client.ChunkRenderTypeSet;

/**
 * The baked models. No model files are loaded here, so a model asked for by location is the
 * missing model unless one was put in {@link #bakedRegistry}; block models come from the shaper.
 */
public class ModelManager {
    /** The baked models by location (the game fills it as resources load). */
    protected final Map<ModelResourceLocation, BakedModel> bakedRegistry = new HashMap<>();
    private final BlockModelShaper blockModelShaper = new BlockModelShaper(this);
    private BakedModel missingModel;

    public BakedModel getModel(ModelResourceLocation location) {
        return bakedRegistry.getOrDefault(location, getMissingModel());
    }

    public BakedModel getMissingModel() {
        if (missingModel == null) {
            missingModel = new SimpleBakedModel(Minecraft.getInstance().getTextureAtlas(TextureAtlas.LOCATION_BLOCKS)
                    .apply(ResourceLocation.withDefaultNamespace("missingno")), ChunkRenderTypeSet.of(RenderType.solid()));
        }
        return missingModel;
    }

    public BlockModelShaper getBlockModelShaper() {
        return blockModelShaper;
    }
}
