// Stand-in for net.neoforged.neoforge.client.event.ClientTickEvent of the loader (NeoForge): only what the mod uses.
package net.neoforged.neoforge.client.event;

public class ClientTickEvent extends net.neoforged.bus.api.Event {
    public static class Post extends ClientTickEvent {
    }
    public static class Pre extends ClientTickEvent {
    }
}
