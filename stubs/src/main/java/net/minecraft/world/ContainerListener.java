// Stand-in for net.minecraft.world.ContainerListener of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.world;

public interface ContainerListener {
    void containerChanged(Container container);
}
