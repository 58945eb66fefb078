// Stand-in for net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent of the loader (NeoForge): only what the mod uses.
package net.neoforged.neoforge.client.event;

public class ClientPlayerNetworkEvent extends net.neoforged.bus.api.Event {
    public static class LoggingOut extends ClientPlayerNetworkEvent {
    }
}
