// Stand-in for net.minecraft.server.packs.resources.ResourceManagerReloadListener of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.server.packs.resources;

/** Told when the packs are reloaded. */
public interface ResourceManagerReloadListener {
    void onResourceManagerReload(ResourceManager resourceManager);
}
