// Stand-in for net.minecraft.world.inventory.PlayerEnderChestContainer of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.world.inventory;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.SimpleContainer;

/** A player's ender chest: 27 slots saved with the player. */
public class PlayerEnderChestContainer extends SimpleContainer {
    public PlayerEnderChestContainer() {
        super(27);
    }

    public void fromTag(ListTag list, HolderLookup.Provider registries) {
        fromItemList(list, registries);
    }

    public ListTag createTag(HolderLookup.Provider registries) {
        return createItemList(registries);
    }
}
