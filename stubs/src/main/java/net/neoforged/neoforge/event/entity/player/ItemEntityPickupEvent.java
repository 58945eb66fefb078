// Stand-in for net.neoforged.neoforge.event.entity.player.ItemEntityPickupEvent of the loader (NeoForge): only what the mod uses.
package net.neoforged.neoforge.event.entity.player;

public class ItemEntityPickupEvent extends net.neoforged.bus.api.Event {
    public static class Pre extends ItemEntityPickupEvent {
    }
}
