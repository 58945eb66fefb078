// Stand-in for net.minecraft.client.resources.model.ModelResourceLocation of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.client.resources.model;

public class ModelResourceLocation {
}
