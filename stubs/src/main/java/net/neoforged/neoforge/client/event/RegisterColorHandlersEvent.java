// Stand-in for net.neoforged.neoforge.client.event.RegisterColorHandlersEvent of the loader (NeoForge): only what the mod uses.
package net.neoforged.neoforge.client.event;

public class RegisterColorHandlersEvent extends net.neoforged.bus.api.Event {
    public static class Item extends RegisterColorHandlersEvent {
    }
}
