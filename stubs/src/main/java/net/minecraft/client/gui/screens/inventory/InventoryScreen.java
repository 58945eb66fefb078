// Stand-in for net.minecraft.client.gui.screens.inventory.InventoryScreen of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.client.gui.screens.inventory;

public class InventoryScreen extends AbstractContainerScreen<Object> {
}
