// Stand-in for net.minecraft.client.model.geom.EntityModelSet of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.client.model.geom;

import java.util.Map;

import net.minecraft.client.model.geom.builders.LayerDefinition;

/** Bakes model layers from their definitions; a fresh part tree on every call. */
public class EntityModelSet {
    private Map<ModelLayerLocation, LayerDefinition> roots = Map.of();

    public ModelPart bakeLayer(ModelLayerLocation location) {
        LayerDefinition definition = roots.get(location);
        if (definition == null) {
            // Definitions registered since the last reload are picked up here.
            roots = LayerDefinitions.createRoots();
            definition = roots.get(location);
        }
        if (definition == null) throw new IllegalArgumentException("No model for layer " + location);
        return definition.bakeRoot();
    }

    /** Rebuilds the definitions, as a resource reload does. */
    public void onResourceManagerReload(net.minecraft.server.packs.resources.ResourceManager resourceManager) {
        roots = LayerDefinitions.createRoots();
    }
}
