// Stand-in for net.minecraft.client.model.geom.LayerDefinitions of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.client.model.geom;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.LayerDefinition;

/**
 * The layer definitions every model set bakes from: the game's own, plus those registered by mods
 * through the loader's RegisterLayerDefinitions event (which hands them to {@link #register}).
 */
public class LayerDefinitions {
    private static final Map<ModelLayerLocation, Supplier<LayerDefinition>> MODDED = new LinkedHashMap<>();

    private LayerDefinitions() {
    }

    /** Stand-in hook for the loader: a mod's definition, made when the roots are next built. */
    public static void register(ModelLayerLocation location, Supplier<LayerDefinition> definition) {
        MODDED.put(location, definition);
    }

    public static Map<ModelLayerLocation, LayerDefinition> createRoots() {
        Map<ModelLayerLocation, LayerDefinition> roots = new LinkedHashMap<>();
        roots.put(ModelLayers.PLAYER, LayerDefinition.create(PlayerModel.createMesh(CubeDeformation.NONE, false), 64, 64));
        roots.put(ModelLayers.PLAYER_SLIM, LayerDefinition.create(PlayerModel.createMesh(CubeDeformation.NONE, true), 64, 64));
        roots.put(ModelLayers.SKELETON, LayerDefinition.create(HumanoidModel.createMesh(CubeDeformation.NONE, 0.0F), 64, 32));
        MODDED.forEach((location, definition) -> roots.put(location, definition.get()));
        return roots;
    }
}
