// Stand-in for net.minecraft.client.model.HeadedModel of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;

public interface HeadedModel {
    ModelPart getHead();
}
