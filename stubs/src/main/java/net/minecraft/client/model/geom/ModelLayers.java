// Stand-in for net.minecraft.client.model.geom.ModelLayers of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.client.model.geom;

import net.minecraft.resources.ResourceLocation;

public class ModelLayers {
    public static final ModelLayerLocation PLAYER = register("player");
    public static final ModelLayerLocation PLAYER_SLIM = register("player_slim");
    public static final ModelLayerLocation SKELETON = register("skeleton");

    private ModelLayers() {
    }

    private static ModelLayerLocation register(String model) {
        return new ModelLayerLocation(ResourceLocation.withDefaultNamespace(model), "main");
    }
}
