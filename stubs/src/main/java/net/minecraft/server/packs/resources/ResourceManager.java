// Stand-in for net.minecraft.server.packs.resources.ResourceManager of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.server.packs.resources;

/** The files of every loaded pack. */
@FunctionalInterface
public interface ResourceManager extends ResourceProvider {
}
