// Stand-in for net.minecraft.world.inventory.ChestMenu of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.world.inventory;

public class ChestMenu extends AbstractContainerMenu {
}
