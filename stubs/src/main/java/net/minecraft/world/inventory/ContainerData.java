// Stand-in for net.minecraft.world.inventory.ContainerData of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.world.inventory;

/** A few numbers a menu shows (progress bars and the like). */
public interface ContainerData {
    int get(int index);

    void set(int index, int value);

    int getCount();
}
