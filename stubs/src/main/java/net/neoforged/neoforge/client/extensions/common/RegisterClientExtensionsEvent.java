// Stand-in for net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent of the loader (NeoForge): only what the mod uses.
package net.neoforged.neoforge.client.extensions.common;

import net.minecraft.world.level.ItemLike;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/** Posted on the mod bus so mods can attach client extensions to their items. */
public class RegisterClientExtensionsEvent extends Event implements IModBusEvent {
    public RegisterClientExtensionsEvent() {
    }

    public void registerItem(IClientItemExtensions extensions, ItemLike... items) {
        for (ItemLike item : items) {
            if (ClientExtensionsManager.ITEMS.putIfAbsent(item.asItem(), extensions) != null) {
                throw new IllegalStateException("Duplicate client extensions for item " + item.asItem());
            }
        }
    }

    public boolean isItemRegistered(net.minecraft.world.item.Item item) {
        return ClientExtensionsManager.ITEMS.containsKey(item);
    }
}
