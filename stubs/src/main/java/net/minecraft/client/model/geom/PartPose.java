// Stand-in for net.minecraft.client.model.geom.PartPose of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.client.model.geom;

public class PartPose {
}
