// Stand-in for net.minecraft.world.MenuProvider of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.world;

import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.MenuConstructor;

/** Something that opens a menu, with its title. */
public interface MenuProvider extends MenuConstructor {
    Component getDisplayName();
}
