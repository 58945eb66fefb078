// Stand-in for net.minecraft.network.syncher.EntityDataAccessor of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.network.syncher;

public class EntityDataAccessor<T> {
}
