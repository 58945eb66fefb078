// Stand-in for net.minecraft.client.model.geom.builders.MeshDefinition of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.client.model.geom.builders;

import java.util.List;

import net.minecraft.client.model.geom.PartPose;

public class MeshDefinition {
    private final PartDefinition root = new PartDefinition(List.of(), PartPose.ZERO);

    public PartDefinition getRoot() {
        return root;
    }
}
