// Stand-in for net.minecraft.client.gui.screens.inventory.MenuAccess of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.world.inventory.AbstractContainerMenu;

public interface MenuAccess<T extends AbstractContainerMenu> {
    T getMenu();
}
