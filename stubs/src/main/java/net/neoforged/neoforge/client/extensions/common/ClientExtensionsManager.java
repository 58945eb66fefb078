// Stand-in for net.neoforged.neoforge.client.extensions.common.ClientExtensionsManager of the loader (NeoForge): only what the mod uses.
package net.neoforged.neoforge.client.extensions.common;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.item.Item;

/** The client extensions registered by mods, by item. */
public final class ClientExtensionsManager {
    public static final Map<Item, IClientItemExtensions> ITEMS = new HashMap<>();

    private ClientExtensionsManager() {
    }
}
